package com.milato.squares;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Replays the moves that take every three-sided square from a given position, grouping them into
 * one chain or two, and can rewrite them to leave squares for the opponent.
 */
public class Chain {
    
    private static final String TAG = "Chain";

    private boolean mDoubleCrossInFirstChain = false;
    
    private List<Move>  mMoves      = new ArrayList<Move>();
    private int         mMoveIndex  = 0;
    
    private int     mNumSquares;
    
    private boolean mDoubleChain;
    private int     mChainOneLength;
    private int     mChainOneSquaresTaken;
    private int     mChainTwoSquaresTaken;
    
    private boolean mChainCompletedBoard;
    private boolean mGoodMovesAfterChain;
    
    // Perform a chain on a clone of this board. Stop if we take enough squares, indicating we will be creating a loop.
    public Chain(
        Board boardIn,
        Board.Player player,
        int stopAfterThisManySquares)
    {
        // Works on a new Board built from boardIn, so taking squares here leaves the caller's
        // board as it was.
        Board board = new Board(boardIn, false);
        // Until the loop ends this holds the starting count; afterwards it holds the squares this
        // chain took.
        mNumSquares = board.getNumCompleted(player);
        
        int tmpNumSquaresTaken = 0;
        while(board.hasThreeSidedSquares()
            && tmpNumSquaresTaken/*i.e. squares taken in tmp chain */ < stopAfterThisManySquares)
        {
            // Counted before this move is made, so the stop check trails by one move and the chain
            // can run one move past the limit.
            tmpNumSquaresTaken = board.getNumCompleted(player) - mNumSquares;
            Move move = board.selectFirstThreeSidedSquare(player);
            
            // A move that isn't next to the previous one starts a second chain
            if(mMoves.size() > 0
                && !squaresAreAdjacent(mMoves.get(mMoves.size() - 1), move))
            {
                // Each break moves the split, so with three or more groups chain one holds every
                // group before the last and chain two the last.
                mDoubleChain = true;
                mChainOneLength = mMoves.size();
                // Squares taken by chain one, measured before the first move of chain two.
                mChainOneSquaresTaken = tmpNumSquaresTaken;
            }
            
            mMoves.add(move);
        }
        
        mNumSquares = board.getNumCompleted(player) - mNumSquares;
        
        if(mDoubleChain) {
            // With 7 squares in total and 3 taken in chain one, chain two took 4.
            mChainTwoSquaresTaken = mNumSquares - mChainOneSquaresTaken;
        }
        
        mChainCompletedBoard = board.isBoardComplete();
        mGoodMovesAfterChain = (board.getGoodMoves().size() > 0);
        
        if(mMoves.size() == 0) {
            Log.d(TAG, "wtf?");
        }
    }
    
    public Chain(final Board board, Board.Player player) {
        this(board, player, Integer.MAX_VALUE);
    }

    public Move getNextMove() {
        Move move = null;
        
        try {
            if(hasMoreMoves())
            {
                // An index of -1 means playback is finished.
                move = mMoves.get(mMoveIndex);
                ++mMoveIndex;
                
                // In a double chain whose double cross is in chain one, playback starts at chain
                // two, wraps to index 0 and stops on reaching chain one's end.
                // With 5 moves and mChainOneLength 2 the order is 2,3,4,0,1.
                if(mDoubleChain && mDoubleCrossInFirstChain)
                {
                    if(mMoveIndex == mChainOneLength) {
                        mMoveIndex = -1;
                    } else if(mMoveIndex >= mMoves.size()) {
                        mMoveIndex = 0;
                    }
                } else if(mMoveIndex >= mMoves.size()) {
                    mMoveIndex = -1;
                }
            }
        } catch(IndexOutOfBoundsException e) {
            mMoveIndex = -1;
        }
    
        return move;
    }
    
    public boolean hasMoreMoves() {
        return mMoveIndex != -1;
    }
    
    /**
     * Must match the start point that getNextMove assumes for its wrap-around order.
     */
    public void resetToFirstMove() {
        if(this.mDoubleChain && mDoubleCrossInFirstChain) {
            mMoveIndex = this.mChainOneLength;
        } else {
            mMoveIndex = 0;
        }
    }
    
    public int getMoveIndex() { return mMoveIndex; }
    public int getNumMoves() { return mMoves.size(); }
    public int getNumSquaresTaken() { return mNumSquares; }
    public boolean chainCompletedBoard() { return mChainCompletedBoard; }
    public boolean goodMovesAfterChain() { return mGoodMovesAfterChain; }

    //-----------------------------------//
    // Perform and Analyze DoubleCrosses //
    //-----------------------------------//

    public boolean canDoubleCross() { return performDoublecross(false); }
    public boolean performDoublecross() { return performDoublecross(true); } // returns true if performed a double cross
    /**
     * Decides whether a double cross is possible and, when doIt is true, removes the chosen moves.
     * Chain two is tried before chain one, and each checks the open case before the loop case.
     * Even with doIt false, choosing a chain-one cross sets mDoubleCrossInFirstChain, which
     * changes resetToFirstMove and playback.
     */
    public boolean performDoublecross(boolean doIt) {
        final boolean result;
        int idxToRemoveOne = -1;
        int idxToRemoveTwo = -1;
        
        if(mDoubleChain) {
            if(!isLoop(2) && mChainTwoSquaresTaken >= 2) { // Second chain from double chain
                idxToRemoveOne = mMoves.size() - 2;
            } else if(isLoop(2) && mChainTwoSquaresTaken >= 4
                && (mMoves.size() - mChainOneLength/*2nd chain length*/) >= 3) { // Second chain from double chain
                idxToRemoveOne = mMoves.size() - 1;
                idxToRemoveTwo = mMoves.size() - 3;
            } else if(!isLoop(1) && mChainOneSquaresTaken >= 2) { // First chain from double chain
                idxToRemoveOne = mChainOneLength - 2;
                mDoubleCrossInFirstChain = true;
            } else if(isLoop(1) && mChainOneSquaresTaken >= 4 && mChainOneLength >= 3) { // First chain from double chain
                idxToRemoveOne = mChainOneLength - 1;
                idxToRemoveTwo = mChainOneLength - 3;
                mDoubleCrossInFirstChain = true;
            }
        } else if(isLoop(0) && mNumSquares >= 4 && mMoves.size() >= 3) { // Single chain containing a loop w enough squares
            idxToRemoveOne = mMoves.size() - 1;
            idxToRemoveTwo = mMoves.size() - 3;
        } else if(!isLoop(0) && mNumSquares >= 2) { // Single chain double cross
            idxToRemoveOne = mMoves.size() - 2;
        }
        
        if(doIt) {
            // idxToRemoveOne is always the higher index, so removing it first does not shift
            // idxToRemoveTwo.
            if(idxToRemoveOne != -1) {
                mMoves.remove(idxToRemoveOne);
                // Removals fall inside chain one here, so its length shrinks to keep the playback
                // split right.
                if(mDoubleCrossInFirstChain) { --mChainOneLength; }
            }
            if(idxToRemoveTwo != -1) {
                mMoves.remove(idxToRemoveTwo);
                if(mDoubleCrossInFirstChain) { --mChainOneLength; }
            }
            
            resetToFirstMove();
        }
        
        result = idxToRemoveOne != -1;
        
        return result;
    }
    
    // A chain is a loop when it takes more squares than it has moves
    private boolean isLoop(int chainIdx) {
        final boolean result;
        
        switch(chainIdx) {
        	case 0:
        	    result = (mNumSquares > mMoves.size());
        	    break;
        	case 1:
        	    result = (mChainOneSquaresTaken > mChainOneLength/* 1st chain */);
        	    break;
        	case 2:
        	    result = (mChainTwoSquaresTaken > mMoves.size() - mChainOneLength);
        	    break;
        	default:
                result = false;
        	    break;
        }
        
        return result;
    }
    
    /**
     * Shifts moveA's cell one step across the side it drew; TOP lowers the row. The moves are
     * adjacent when moveB is on that neighbouring cell.
     */
    private boolean squaresAreAdjacent(Move moveA, Move moveB) {
        final boolean result;
        
        int col = moveA.col;
        int row = moveA.row;
        
        switch(moveA.side)
        {
            case TOP:
                row -= 1;
                break;
            case BOTTOM:
                row += 1;
                break;
            case LEFT:
                col -= 1;
                break;
            case RIGHT:
                col += 1;
                break;
        }
        
        result = (col == moveB.col && row == moveB.row);
        
        return result;
    }};
