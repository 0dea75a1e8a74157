/*
 * Keeps a process-wide table of the best player-one scores, one list per board shape and
 * difficulty, and converts that table to and from a single delimited string. Every lookup goes
 * through GetHighScoresForBoard, which returns the entry whose normalized key is equal or appends
 * a new empty one, so loading and querying both register boards. Each list is held to
 * NUM_SCORES_TO_KEEP by addHighScore, which sorts with Score's ordering and drops the overflow.
 * FromSerializedString rebuilds the whole table and sends every parsed score through that same add
 * path, so the cap and the order also hold after a load.
 */
package com.milato.squares;

import android.util.Log;

import com.milato.androidsquares.Squares;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HighScores {
    
    /**
     * isHighScore reads the entry at index NUM_SCORES_TO_KEEP - 1 and addHighScore removes the one
     * at index NUM_SCORES_TO_KEEP, so both depend on this value.
     */
    public static final int NUM_SCORES_TO_KEEP = 5;
    public static final String TAG = "HighScores";
    public static final String ELEMENT_SEPARATOR = ",";
    /**
     * "#" splits the string into boards, then "&" splits a board into its dims part and its score
     * parts, then "," splits the fields of a part. String.split treats these as regular
     * expressions, and none of the three has a special meaning there.
     */
    public static final String INTER_HIGH_SCORES_SEPARATOR = "&";
    public static final String INTRA_HIGH_SCORES_SEPARATOR = "#";
    
    /**
     * Shared by every caller in the process and never pruned; a board joins it on any lookup, even
     * one that never gets a score.
     */
    private static List<HighScoresForBoard> highScoresForBoards = new ArrayList<HighScoresForBoard>();
    
    private HighScores() { }
    
    /**
     * Builds "dims&score&score#dims&score" with no leading or trailing separator, and a board with
     * no scores writes only its dims, e.g. "1,4,6&<date>,12#0,3,3".
     */
    public static String ToSerializeString() {
        StringBuilder serBuilder = new StringBuilder();
        
        for(HighScoresForBoard hsfb : highScoresForBoards) {
            if (serBuilder.length() > 0) {
                serBuilder.append(INTRA_HIGH_SCORES_SEPARATOR);
            }
            serBuilder.append(hsfb.getBoardDimensions().toSerializeString());
            for(Score score : hsfb.getPlayerOneScores()) {
                serBuilder.append(INTER_HIGH_SCORES_SEPARATOR);
                serBuilder.append(score.toSerializeString());
            }
        }
        
        return serBuilder.toString();
    }
    
    /**
     * Clears the table before parsing, so the string replaces the current state rather than
     * merging into it. A failure inside one board's part clears every board loaded so far, and the
     * loop then carries on with the parts after it.
     */
    public static void FromSerializedString(String serStr) {
        try {
            Log.d(TAG, "Deserlializing high score string [" + serStr + "]");
            
            highScoresForBoards.clear();
            
            String[] hsfbStrs = serStr.split(INTRA_HIGH_SCORES_SEPARATOR);
            for(String s : hsfbStrs) {
                try {
                    String[] hsfbElems = s.split(INTER_HIGH_SCORES_SEPARATOR);
                    // 0 is the board dimensions
                    // 1 through x is the high scores
                    BoardDimsAndDifficulty bd = BoardDimsAndDifficulty.FromSerializedString(hsfbElems[0]);
                    // Looking the key up instead of creating an entry means two parts with equal
                    // dims end up in one list.
                    HighScoresForBoard hsfb = GetHighScoresForBoard(bd);
                    
                    for(int i = 1; i < hsfbElems.length; ++i) {
                        Score score = Score.FromSerializedString(hsfbElems[i]);
                        // Scores go through addHighScore, so only the five best survive, sorted. A
                        // part that fails to parse still arrives here as a Score with -1 squares
                        // and can take a free slot.
                        hsfb.addHighScore(score);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Caught unexpected " + e.getClass().getName() + " while deserializing high score [" + serStr + "]. Msg: " + e.getMessage());
                    highScoresForBoards.clear();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Caught unexpected " + e.getClass().getName() + " while deserializing [" + serStr + "]. Msg: " + e.getMessage());
            highScoresForBoards.clear();
        }
    }
    
    public static HighScoresForBoard GetHighScoresForBoard(Squares.Difficulty difficulty, final int width, final int height) {
        BoardDimsAndDifficulty bd = new BoardDimsAndDifficulty(difficulty, width, height);
        return GetHighScoresForBoard(bd);
    }
    
    /**
     * Linear search using BoardDimsAndDifficulty.equals. On a miss it appends a new empty entry
     * and returns it, so the result is never null.
     */
    public static HighScoresForBoard GetHighScoresForBoard(BoardDimsAndDifficulty bd) {
        for(HighScoresForBoard hsfb : highScoresForBoards) {
            if(hsfb.getBoardDimensions().equals(bd)) {
                return hsfb;
            }
        }
        
        HighScoresForBoard hsfb = new HighScoresForBoard();
        hsfb.setBoardDimensions(bd);
        highScoresForBoards.add(hsfb);
        return hsfb;
    }
    
    public static class HighScoresForBoard {
        List<Score> playerOneScores;
        private BoardDimsAndDifficulty boardDims;
        
        public BoardDimsAndDifficulty getBoardDimensions() { return boardDims; }
        public void setBoardDimensions(BoardDimsAndDifficulty value) { this.boardDims = value; }
        
        /**
         * Created lazily, so callers always get a live list that they can add to directly.
         */
        public List<Score> getPlayerOneScores() {
            if(playerOneScores == null) {
                playerOneScores = new ArrayList<Score>();
            }
            return playerOneScores;
        }

        /**
         * Any score qualifies while fewer than five are kept. Otherwise it must be at least the
         * fifth best: with 10,8,7,5,3 kept, 3 qualifies and 2 does not.
         */
        public boolean isHighScore(int playerOneScore) {
            final boolean result;

            List<Score> scores = getPlayerOneScores();
            if(scores.size() < NUM_SCORES_TO_KEEP) {
                result = true;
            } else {
                // Sorting reorders the stored list in place, so that index NUM_SCORES_TO_KEEP - 1
                // holds the lowest kept score.
                Collections.sort(scores);
                result = (playerOneScore >= scores.get(NUM_SCORES_TO_KEEP - 1).getPlayerOneSquares());
            }
            
            return result;
        }

        public boolean addHighScore(int playerOneScore) {
            Score score = new Score(playerOneScore);
            return addHighScore(score);
        }
        
        /**
         * A tie with the fifth score is accepted. The sort puts the newer of two equal scores
         * first, so with 10,8,7,5,3 kept, a new 3 pushes the older 3 out.
         */
        public boolean addHighScore(Score score) {
            final boolean result;
            
            if(isHighScore(score.getPlayerOneSquares())) {
                List<Score> scores = getPlayerOneScores();
                scores.add(score);
                Collections.sort(scores);
                if(scores.size() > NUM_SCORES_TO_KEEP) {
                    // After the descending sort the element at index five is the lowest. Only one
                    // insert happens per call, so removing a single element restores the cap.
                    scores.remove(NUM_SCORES_TO_KEEP);
                }
                result = true;
            }  else {
                result = false;
            }
            
            return result;
        }
    }
    
    /**
     * Ordered by squares from high to low, then by date from newest to oldest, so a plain
     * Collections.sort gives the ranking.
     */
    public static class Score implements Comparable<Score> {
        public static final String DATE_FORMAT = "MM-dd-yyyy";
        
        int     playerOneSquares;
        Date    date;
        
        public Score() {
            // The no-argument form starts at -1 squares, which is the value FromSerializedString
            // leaves when parsing fails.
            date = new Date(); // now
            playerOneSquares = -1;
        }
        
        public Score(int playerOneSquares) {
            date = new Date(); // now
            this.playerOneSquares = playerOneSquares;
        }
        
        public int getPlayerOneSquares() { return playerOneSquares; }
        public void setPlayerOneSquares(int playerOneSquares) { this.playerOneSquares = playerOneSquares; }
        public Date getDate() { return date; }
        public void setDate(Date date) { this.date = date; }
        
        /**
         * The format keeps only month, day and year, so the time of day is lost on a round trip.
         */
        public String toSerializeString() {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            return sdf.format(date) + ELEMENT_SEPARATOR + playerOneSquares;
        }
        
        @Override
        public int compareTo(Score another) {
            final int result;
            // With equal squares, a score that has the later date compares as smaller and
            // therefore sorts first. Dates reloaded from the same day are equal, so those scores
            // compare as 0.
            if(playerOneSquares == another.playerOneSquares) { result = another.date.compareTo(date); } // More recent scores are lower. Since scores should be reverse sorted, more recent ones get higher priority
            else { result = another.playerOneSquares - playerOneSquares; } // Higher scores are lower
            return result;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((date == null) ? 0 : date.hashCode());
            result = prime * result + playerOneSquares;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            final boolean result;
            
            if (this == obj) {
                result = true;
            } else if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                Score other = (Score) obj;
                if (date == null) {
                    if (other.date != null) {
                        return false;
                    }
                } else if (!date.equals(other.date)) {
                    return false;
                }
                if (playerOneSquares != other.playerOneSquares) {
                    result = false;
                } else {
                    result = true;
                }
            }
            
            return result;
        }

        /**
         * Never throws. With the wrong field count, or with a bad number, the result keeps -1
         * squares, and it keeps the creation time unless the date parsed.
         */
        public static Score FromSerializedString(String serStr) {
            Score score = new Score();
            
            try{
                String[] elems = serStr.split(ELEMENT_SEPARATOR);
                if(elems.length == 2) {
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                    // A date-only pattern parses to the start of that day in the default time
                    // zone.
                    score.setDate(sdf.parse(elems[0]));
                    score.setPlayerOneSquares(Integer.parseInt(elems[1]));
                } else {
                    Log.d(TAG, "Found " + elems.length + " elements but expected 2");
                }
            } catch (Exception e) {
                Log.d(TAG, "Error deserializing string [" + serStr + "]. Msg: " + e.getMessage());
            }
            
            return score;
        }
    } // class Score
    
    /**
     * Width and height are stored as the smaller and larger dimension, so the key does not depend
     * on the board's orientation.
     */
    public static class BoardDimsAndDifficulty implements Comparable<BoardDimsAndDifficulty> {
        private Squares.Difficulty difficulty;
        private int  minDim;
        private int  maxDim;
        
        /**
         * A 6 by 4 board and a 4 by 6 board both become min 4 and max 6, so they are equal and
         * share one list.
         */
        public BoardDimsAndDifficulty(Squares.Difficulty difficulty, final int width, final int height) {
            this.difficulty = difficulty;
            this.minDim = Math.min(width, height);
            this.maxDim = Math.max(width, height);
        }
        
        public int getMinDim() { return minDim; }
        public int getMaxDim() { return maxDim; }
        /**
         * For min 4 and max 6 this gives 24.
         */
        public int getNumSquares() { return minDim * maxDim; }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + difficulty.ordinal();
            result = prime * result + maxDim;
            result = prime * result + minDim;
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            final boolean result;
            
            if (this == obj) {
                result = true;
            } else if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                BoardDimsAndDifficulty other = (BoardDimsAndDifficulty) obj;
                if (difficulty != other.difficulty) {
                    result = false;
                } else if (maxDim != other.maxDim) {
                    result = false;
                } else if (minDim != other.minDim) {
                    result = false;
                } else {
                    result = true;
                }
            }
            
            return result;
        }
        
        @Override
        public int compareTo(BoardDimsAndDifficulty another) {
            final int result;
            
            if(difficulty == another.difficulty) {
                // Sorts by difficulty ordinal, then minDim, then maxDim, each from high to low.
                if(minDim == another.minDim) { result = another.maxDim - maxDim; } // More squares is better so order results from high to low and return another - this
                else { result = another.minDim - minDim; } // More squares is better so order results from high to low
            } else {
                result = another.difficulty.ordinal() - difficulty.ordinal();
            }
            
            return result;
        }

        public String toSerializeString() {
            // The leading "" makes + build a string rather than add ints. Difficulty ordinal 1 on
            // a 4 by 6 board gives "1,4,6".
            return "" + difficulty.ordinal() + ELEMENT_SEPARATOR + minDim + ELEMENT_SEPARATOR + maxDim;
        }
        
        public static BoardDimsAndDifficulty FromSerializedString(String serStr) {
            BoardDimsAndDifficulty bDims = null;
            
            try{
                String[] elems = serStr.split(ELEMENT_SEPARATOR);
                if(elems.length == 3) {
                    // minDim and maxDim go into the width and height slots; the constructor takes
                    // the min and max again, so the order does not matter.
                    final Squares.Difficulty diff = Squares.Difficulty.fromInt(Integer.parseInt(elems[0]));
                    final int minDim = Integer.parseInt(elems[1]);
                    final int maxDim = Integer.parseInt(elems[2]);
                    bDims = new BoardDimsAndDifficulty(diff, minDim, maxDim);
                } else {
                    throw new Exception("Found " + elems.length + " elements but expected 3");
                }
            } catch (Exception e) {
                Log.d(TAG, "Error deserializing string [" + serStr + "]", e);
            }
            
            Log.d(TAG, "Deserialized [" + serStr + "] into Diff: " + bDims.difficulty + " Min: " + bDims.minDim + " Max: " + bDims.maxDim);
            
            return bDims;
        }
    } // class BoardDimsAndDifficulty
}
