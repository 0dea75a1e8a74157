/*
 * Runs a console game in which a human, player one, and the computer, player two, take turns
 * claiming sides of squares on a board built with 5 and 3 as its size arguments. The play loop
 * calls userMove or computerMove for the current player, and each returns whether that move raised
 * the player's completed-square count. A player who completes a square moves again; otherwise the
 * turn passes. The game stops when the board reports completion or when userMove sets the shared
 * inputEnded flag at end of input.
 */
package com.milato.squaresgame;

import com.milato.squares.Board;
import com.milato.squares.BoardRenderer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SquaresGame {
    Board board;
    boolean inputEnded;  // Set at the end of standard input, which stops the game.

    BufferedReader sysInReader =
            new BufferedReader(new InputStreamReader(System.in));

    public static void main(String [] args) {
        new SquaresGame().play();
    }

    public void play() {

        // The anonymous renderer answers true for every width and height.
        board = new Board(5, 3, new BoardRenderer() {
            public boolean isBoardDisplayable(int width, int height) {
                return true;
            }
        });

        boolean filledSquare;

        Board.Player curPlayer = Board.Player.PLAYER_ONE;

        System.out.println(board);

        while (!board.isBoardComplete() && !inputEnded) {

            if (curPlayer == Board.Player.PLAYER_ONE) {
                filledSquare = userMove();
            } else {
                filledSquare = computerMove();
            }

            // Turn switching happens only on a non-scoring move, so completing a square grants
            // another move.
            if (!filledSquare) {
                if (curPlayer == Board.Player.PLAYER_ONE)
                    curPlayer = Board.Player.PLAYER_TWO;
                else
                    curPlayer = Board.Player.PLAYER_ONE;
            }

            System.out.println();
            System.out.println(board);
            System.out.println();
        }
        System.out.println(board);
    }

    /**
     * Repeats the prompt until a move is accepted; each invalid entry raises an exception whose
     * message is printed before asking again. Compares the completed count before and after to
     * report a score.
     */
    private boolean userMove() {
        boolean inputComplete = false;
        String userEntry = "";
        int numSquaresCompletedBefore =
                board.getNumCompleted(Board.Player.PLAYER_ONE);
        
        while (!inputComplete) {
            try {
                System.out.print("Enter column row and side " +
                    "(T, L, R or B): ");

                try {
                    userEntry = sysInReader.readLine();
                } catch (Exception e) {
                }
                // A null line means end of input; returning false passes the turn, and the play
                // loop then exits on inputEnded.
                if (userEntry == null) {
                    inputEnded = true;
                    return false;
                }

                // Entry needs exactly three space-separated tokens; an empty token from doubled
                // spaces makes charAt fail, which the outer catch reports like any other error.
                String [] userEntries = userEntry.split(" ");

                if (userEntries.length != 3)
                    throw new Exception("Invalid number of arguments");
                
                // Columns are letters and rows are 1-based, so "c 2 T" gives col 2 and row 1.
                int col = 
                    Character.toUpperCase(userEntries[0].charAt(0)) - 'A';

                int row;

                try {
                    row = Integer.parseInt(userEntries[1]) - 1;
                } catch (NumberFormatException e) {
                    throw new Exception("Invalid number for the row.");
                }

                Board.Side side;

                if (userEntries[2].equalsIgnoreCase("T"))
                    side = Board.Side.TOP;
                else if (userEntries[2].equalsIgnoreCase("L"))
                    side = Board.Side.LEFT;
                else if (userEntries[2].equalsIgnoreCase("R"))
                    side = Board.Side.RIGHT;
                else if (userEntries[2].equalsIgnoreCase("B"))
                    side = Board.Side.BOTTOM;
                else
                    throw new Exception("Invalid side indicator.");

                // Ranges are checked before selectSide so the board only sees in-range
                // coordinates.
                if (row < 0 || row >= board.getHeight())
                    throw new Exception("Row indicator out of range.");

                if (col < 0 || col >= board.getWidth())
                    throw new Exception("Column number out of range");

                // selectSide returns false for a side already taken, which re-prompts.
                if (!board.selectSide(side, col, row, Board.Player.PLAYER_ONE))
                    throw new Exception("Side is already selected");

                inputComplete = true;
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        return board.getNumCompleted(Board.Player.PLAYER_ONE) >
                numSquaresCompletedBefore;
    }

    private boolean computerMove() {
        System.out.println("Computer moves...");
        
        int col;
        int row;
        Board.Side side;
        
        boolean madeMove = false;
        
        int numSquaresCompletedBefore =
                board.getNumCompleted(Board.Player.PLAYER_TWO);
        
        // A square with three sides taken is completed first; otherwise random picks repeat until
        // selectSide accepts one.
        if (board.hasThreeSidedSquares()) {
            board.selectFirstThreeSidedSquare(Board.Player.PLAYER_TWO);
        } else {
            while (!madeMove) {
                // Math.random() is below 1.0, so the index is from 0 to width minus 1.
                col = (int)(Math.random() * board.getWidth());
                
                row = (int)(Math.random() * board.getHeight());
                
                // Values 0 to 3 map to top, left, right and bottom.
                switch ((int)(Math.random() * 4.0)) {
                    case 0:
                        side = Board.Side.TOP;
                        break;
                    case 1:
                        side = Board.Side.LEFT;
                        break;
                    case 2:
                        side = Board.Side.RIGHT;
                        break;
                    default:
                        side = Board.Side.BOTTOM;
                }
                
                madeMove =
                        board.selectSide(side, col, row, Board.Player.PLAYER_TWO);
            }
        }
        
        return board.getNumCompleted(Board.Player.PLAYER_TWO) >
                numSquaresCompletedBefore;
    }
}
