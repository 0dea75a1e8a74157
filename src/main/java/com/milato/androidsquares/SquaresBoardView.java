/*
 * Draws a grid of squares whose sides the players select. Completed squares are filled in the
 * completing player's colour, and both scores appear below the grid. Touches are mapped back to a
 * square and side. All geometry is measured in mLineWidth units: each square has a 5-unit pitch, 1
 * for the line and 4 for the interior. onDraw computes this layout lazily, and setBoard and
 * onSizeChanged discard it. getTouchedSide uses the same layout, so it answers only after a draw.
 */
package com.milato.androidsquares;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.milato.squares.Board;

import java.util.ArrayList;
import java.util.List;

public class SquaresBoardView extends View {
	private static final String TAG = "SquaresBoardView";
	
	private static final int BOARD_MARGIN_PIXELS = 25;
	private static final int TEXT_SIZE = 60;
	private static final int TEXT_HIGHLIGHT_MARGIN = 4;
	private static final int MIN_LINE_WIDTH = 3;
	private static final int SQUARE_SCALE_FACTOR = 4;
	private static final int PLAYER_ONE_COLOR = Color.BLUE;
	private static final int PLAYER_TWO_COLOR = Color.RED;
	
	Paint paint = new Paint();

	private Board mBoard;
	/**
	 * Thickness of one grid line in pixels and the unit of all layout. -1 means recompute on the
	 * next draw; MIN_LINE_WIDTH or less means the board does not fit.
	 */
	private int mLineWidth;
	private int mBoardWidth;
	private int mBoardHeight;
	private int mMarginX;
	private int mMarginY;
	/**
	 * Vertical centre of the score text: the middle of the space left below the board and its
	 * margins.
	 */
	private int mCenterTextY;

	private Board.Player curPlayer;
	private String playerOneName;
	private String playerTwoName;
	
	Drawable filledImage = getResources().getDrawable(R.drawable.corner);
	Drawable unfilledImage = getResources().getDrawable(R.drawable.unselected_side);
	Drawable lastSelectedImage = getResources().getDrawable(R.drawable.last_selected);
	
	private Paint scorePaint;
	private int viewWidth = -1;
	private int viewHeight = -1;

	// used for debugging.
	private static final boolean DEBUG_BUILD = false;
	private int lastTouchX;
	private int lastTouchY;

    public SquaresBoardView (Context context, AttributeSet attrSet)
    {
        super (context, attrSet);

        Log.d(TAG, "filledImage is a " + filledImage.getClass().getName());
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        
        mLineWidth = -1;
        
        scorePaint = new Paint();
        scorePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setTextSize(TEXT_SIZE);
        scorePaint.setFakeBoldText(true);
    }

    public void setBoard(Board b) {
    	mBoard = b;
    	// A new board may have other dimensions, so the layout is recomputed on the next draw.
    	mLineWidth = -1;
    }
    
    public void setCurrentPlayer(Board.Player p) {
    	curPlayer = p;
    	// Redraws so the highlight box moves behind the new current player's score.
    	invalidate();
    }
    
    public void setPlayerOneName(String name) {
    	this.playerOneName = name;
    }

    public String getPlayerOneName() {
    	return this.playerOneName;
    }
    
    public void setPlayerTwoName(String name) {
    	this.playerTwoName = name;
    }
    
    public String getPlayerTwoName() {
    	return this.playerTwoName;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged (w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        
        // Sizes depend on the view's dimensions, so the layout is discarded.
        mLineWidth = -1;
    }

    @Override
    public void onDraw (Canvas canvas) {
        if (mBoard != null) {
        	long begin = System.currentTimeMillis();
        	// Does nothing unless mLineWidth is -1, so the layout is computed once per board or
        	// size change.
        	computeDrawingSizings();
        	
        	// At MIN_LINE_WIDTH or less the grid is skipped and a message asks for fewer rows or
        	// columns.
        	if (mLineWidth <= MIN_LINE_WIDTH) {
        		Paint paint = new Paint();
        		int textSize = 50;
        		paint.setTextAlign(Paint.Align.CENTER);
        		paint.setTextSize(textSize);
        		paint.setColor(Color.RED);
        		int textX = viewWidth/2;
        		int textY = (viewHeight/2)-150;
        		canvas.drawText("Board too big. ", textX, textY, paint);
        		canvas.drawText("Please pick a smaller number", textX, textY += textSize + 5, paint);
        		canvas.drawText("of rows or columns.", textX, textY += textSize + 5, paint);

        	} else {
	        	int height = mBoard.getHeight();
	    		int width = mBoard.getWidth();
	        	// Each row draws its top corners and top sides, then its left sides plus the last
	        	// column's right side. Only the last row adds the bottom corners and bottom sides,
	        	// so each shared edge and corner is drawn once.
	        	for (int j = 0; j < height; ++j) {
	        		boolean isLastRow = (j == height-1);
	        		for (int i = 0; i < width; ++i) {
	        			
	            		Board.Player compBy = mBoard.completedBy(i, j);
	            		if (compBy != null) {
			        		paint.setColor((compBy == Board.Player.PLAYER_ONE) ? PLAYER_ONE_COLOR : PLAYER_TWO_COLOR);
		        			paint.setStyle(Paint.Style.FILL);
		        			Rect filledRect = new Rect();
		        			// The fill covers only the square's 4-unit interior, one line width
		        			// past its corner; e.g. with width 39, square (2,1) starts 39*10+39 =
		        			// 429 pixels right of the margin.
		        			filledRect.left = mLineWidth*i*5 + mLineWidth + mMarginX;
		        			filledRect.top = mLineWidth*j*5 + mLineWidth + mMarginY;
		        			filledRect.right = filledRect.left + mLineWidth*4;
		        			filledRect.bottom = filledRect.top + mLineWidth*4;
		        			canvas.drawRect(filledRect, paint);
	            		}
	        			
	        			boolean isLastCol = (i == width-1);
		        		drawCorner(canvas, i, j);
			        	drawHoriz(canvas, i, j, mBoard.isTopSelected(i, j), mBoard.isTheLastSelected(i, j, Board.Side.TOP));
		        		if (isLastCol) {
			        		drawCorner(canvas, i+1, j);
			        	}
			        }
		        	for (int i = 0; i < width; ++i) {
						boolean isLastCol = (i == width-1);
			        	drawVert(canvas, i, j, mBoard.isLeftSelected(i, j), mBoard.isTheLastSelected(i, j, Board.Side.LEFT));
		        		if (isLastCol) {
			        		drawVert(canvas, i+1, j, mBoard.isRightSelected(i, j), mBoard.isTheLastSelected(i, j, Board.Side.RIGHT));
			        	}
			        }
		        	if (isLastRow) {
		        		for (int i = 0; i < width; ++i) {
		        			boolean isLastCol = (i == width-1);
			        		drawCorner(canvas, i, j+1);
							drawHoriz(canvas, i, j+1, mBoard.isBottomSelected(i, j), mBoard.isTheLastSelected(i, j, Board.Side.BOTTOM));
			        		if (isLastCol) {
				        		drawCorner(canvas, i+1, j+1);
				        	}
		        		}
		        	}
	        	}
	        	String scoreStr = this.playerOneName + ": " +mBoard.getNumCompleted(Board.Player.PLAYER_ONE);
	        	int txtX = viewWidth/4;
	        	// The highlight is drawn first and leaves scorePaint white, so the player colour
	        	// must be set after it and before the text.
	        	if (curPlayer == Board.Player.PLAYER_ONE && !mBoard.isBoardComplete()) {
	        		drawRectBehindText(canvas, scoreStr, txtX, mCenterTextY);
	        	}
	            scorePaint.setColor(PLAYER_ONE_COLOR);
	        	// Ascent is negative, so subtracting half of it lowers the baseline and centres
	        	// the glyphs on mCenterTextY.
	        	canvas.drawText(scoreStr, txtX, mCenterTextY - (scorePaint.ascent()/2), scorePaint);
	
	            scoreStr = this.playerTwoName + ": " +mBoard.getNumCompleted(Board.Player.PLAYER_TWO);
	            // The second score is centred at three quarters of the view width, the first at
	            // one quarter.
	            txtX *= 3;
	        	if (curPlayer == Board.Player.PLAYER_TWO && !mBoard.isBoardComplete()) {
	        		drawRectBehindText(canvas, scoreStr, txtX, mCenterTextY);
	        	}
	            scorePaint.setColor(PLAYER_TWO_COLOR);
	        	canvas.drawText(scoreStr, txtX, mCenterTextY - (scorePaint.ascent()/2), scorePaint);
	        	long drawTime = System.currentTimeMillis() - begin; 
	            Log.d(TAG, "Drew the mBoard in " + drawTime + " ms.");
        	}
        }
    }
    
    private void drawRectBehindText(Canvas canvas, String str, int txtX, int txtY) {
    	Rect textBounds = new Rect();
        scorePaint.getTextBounds(str, 0, str.length(), textBounds);
        
        Paint.FontMetricsInt fm = scorePaint.getFontMetricsInt();
        // The box height comes from font metrics rather than the string's bounds, so it does not
        // depend on which glyphs the score contains.
        int textRenderHeight = Math.abs(fm.bottom) + Math.abs(fm.top);

        int textWidth = textBounds.width();
        textBounds.left = txtX - textWidth/2;
        textBounds.right = textWidth/2 + txtX;
        textBounds.bottom = textRenderHeight/2 + txtY;
        textBounds.top = txtY - textRenderHeight/2;
        textBounds.left -= TEXT_HIGHLIGHT_MARGIN;
        textBounds.top -= TEXT_HIGHLIGHT_MARGIN;
        textBounds.right += TEXT_HIGHLIGHT_MARGIN;
        textBounds.bottom += TEXT_HIGHLIGHT_MARGIN;
		scorePaint.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(textBounds), 3, 3, scorePaint);
    }
    
    /**
     * Builds the hit band for one side: 3 line widths thick, centred on the line, and 4 long along
     * it, which leaves out the corners. E.g. TOP reaches from one line width above the line to one
     * below it. The margins are added at the end to give view coordinates.
     */
    private Rect getTouchRect(int touchCol, int touchRow, Board.Side side) {
    	Rect sideRect = new Rect();
    	switch(side) {
    	case TOP:
    		sideRect.left = mLineWidth*touchCol*5 + mLineWidth;
    		sideRect.top = mLineWidth*touchRow*5 - mLineWidth;
    		sideRect.right = sideRect.left + mLineWidth*4;
    		sideRect.bottom = sideRect.top + mLineWidth*3;
    		break;
    	case LEFT:
    		sideRect.left = mLineWidth*touchCol*5 - mLineWidth;
    		sideRect.top = mLineWidth*touchRow*5 + mLineWidth;
    		sideRect.right = sideRect.left + mLineWidth*3;
    		sideRect.bottom = sideRect.top + mLineWidth*4;
    		break;
    	case RIGHT:
    		sideRect.left = mLineWidth*touchCol*5 + mLineWidth*4;
    		sideRect.top = mLineWidth*touchRow*5 + mLineWidth;
    		sideRect.right = sideRect.left + mLineWidth*3;
    		sideRect.bottom = sideRect.top + mLineWidth*4;
    		break;
    	case BOTTOM:
    		sideRect.left = mLineWidth*touchCol*5 + mLineWidth;
    		sideRect.top = mLineWidth*touchRow*5 + mLineWidth*4;
    		sideRect.right = sideRect.left + mLineWidth*4;
    		sideRect.bottom = sideRect.top + mLineWidth*3;
    		break;
    	}
  		sideRect.left += mMarginX;
  		sideRect.right += mMarginX;
  		sideRect.top += mMarginY;
  		sideRect.bottom += mMarginY;
  		
		return sideRect;
    }
    
    public SquareAndSide getTouchedSide(int touchX, int touchY) {
      	// remember the last touch for debugging.
    	lastTouchX = touchX;
		lastTouchY = touchY;
		
    	SquareAndSide ret = null;
    	// mLineWidth is still -1 before the first draw, so touches return null until then.
    	if (mLineWidth <= MIN_LINE_WIDTH) {
    		ret = null;
    	} else {
    		int squareSize = mLineWidth * 5;
    		
    		int touchCol = 0;
    		// Touches in the last line width or beyond belong to the last column. E.g. width 39
    		// with 5 columns gives mBoardWidth 1014, so an offset of 1007 maps to column 4 instead
    		// of 1007/195 = 5.
    		if (touchX - mMarginX >= mBoardWidth-mLineWidth) {
    			touchCol = mBoard.getWidth()-1;
    		} else {
    			touchCol = (touchX - mMarginX) / squareSize;
    		}
			int touchRow = 0; 
    		if (touchY - mMarginY >= mBoardHeight-mLineWidth) {
    			touchRow = mBoard.getHeight()-1;
    		} else {
    			touchRow = (touchY - mMarginY) / squareSize;
    		}
    			
    		List<Board.Side> sidesTouched = new ArrayList<Board.Side>();
    		Rect sideRect = new Rect();
    		
    		// Only unselected sides are candidates, so a touch near a side already taken can still
    		// pick a free neighbour.
    		if (!mBoard.isTopSelected(touchCol, touchRow)) {
    			sideRect = getTouchRect(touchCol, touchRow, Board.Side.TOP);
	    		if (pointInRect(touchX, touchY, sideRect)) {
	    			sidesTouched.add(Board.Side.TOP);
	    		}
    		}

    		if (!mBoard.isLeftSelected(touchCol, touchRow)) {
	    		sideRect = getTouchRect(touchCol, touchRow, Board.Side.LEFT);
	    		if (pointInRect(touchX, touchY, sideRect)) {
	    			sidesTouched.add(Board.Side.LEFT);
	    		}
    		}

    		if (!mBoard.isRightSelected(touchCol, touchRow)) {
	    		sideRect = getTouchRect(touchCol, touchRow, Board.Side.RIGHT);
	    		if (pointInRect(touchX, touchY, sideRect)) {
	    			sidesTouched.add(Board.Side.RIGHT);
	    		}
    		}

    		if (!mBoard.isBottomSelected(touchCol, touchRow)) {
	    		sideRect = getTouchRect(touchCol, touchRow, Board.Side.BOTTOM);
	    		if (pointInRect(touchX, touchY, sideRect)) {
	    			sidesTouched.add(Board.Side.BOTTOM);
	    		}
    		}
    		
    		// only an unambiguous touch selects a side
    		if (sidesTouched.size() == 1) {
    			// The side may be RIGHT or BOTTOM; SquareAndSide.normalize can turn it into the
    			// neighbour's LEFT or TOP.
    			ret = new SquareAndSide(touchCol, touchRow, sidesTouched.get(0));
    		} else {
    			ret = null;
    		}
    	}
   		return ret;
    }

    private boolean pointInRect(int x, int y, Rect rect) {
    	// Bounds are inclusive, so a point on a band's edge counts as inside it.
    	return ((rect.left <= x && x <= rect.right) && (rect.top <= y && y <= rect.bottom));
    }
    
    private void computeDrawingSizings() {
    	if (mLineWidth == -1) {
        	Paint.FontMetricsInt fm = scorePaint.getFontMetricsInt();
	        int textRenderHeight = Math.abs(fm.bottom) + Math.abs(fm.top);

        	// Across the board there are 5 units per column plus one closing line. E.g. a
        	// 1080-pixel view with 5 columns gives (1080-50)/26 = 39. The vertical fit also
        	// subtracts the score text and highlight margins, and the smaller fit wins so the
        	// cells stay square.
        	int xFactor = (viewWidth-50) / (SQUARE_SCALE_FACTOR*mBoard.getWidth() + mBoard.getWidth() + 1);
        	int yFactor = (viewHeight-50-textRenderHeight-(2*TEXT_HIGHLIGHT_MARGIN)) / (SQUARE_SCALE_FACTOR*mBoard.getHeight() + mBoard.getHeight() + 1);
        	mLineWidth = Math.min(xFactor, yFactor);
        	mBoardWidth = SQUARE_SCALE_FACTOR*mLineWidth*mBoard.getWidth() + mBoard.getWidth()*mLineWidth + mLineWidth;
        	mBoardHeight = SQUARE_SCALE_FACTOR*mLineWidth*mBoard.getHeight() + mBoard.getHeight()*mLineWidth +  mLineWidth;
        	// The board is centred horizontally but sits a fixed BOARD_MARGIN_PIXELS from the top;
        	// with the example above, (1080-1014)/2 = 33.
        	mMarginX = (viewWidth-mBoardWidth)/2;
        	mMarginY = BOARD_MARGIN_PIXELS;

        	int pixelsBelowBoard = viewHeight-mBoardHeight-2*mMarginY;
        	mCenterTextY = viewHeight - pixelsBelowBoard/2;
    	}
    }

    public static boolean isBoardDisplayable(int width, int height) {
    	// Uses the same fit as computeDrawingSizings, but with Squares.ScreenWidth and
    	// ScreenHeight and with TEXT_SIZE in place of the measured text height, so it needs no
    	// view instance.
    	int xFactor = (Squares.ScreenWidth-50) / (SQUARE_SCALE_FACTOR*width + width + 1);
    	int yFactor = (Squares.ScreenHeight-50-TEXT_SIZE-(2*TEXT_HIGHLIGHT_MARGIN)) / (SQUARE_SCALE_FACTOR*height + height + 1);
    	int lineWidth = Math.min(xFactor, yFactor);
    	return lineWidth > MIN_LINE_WIDTH;
    }
    
    /**
     * Draws the dot at the top-left of grid point (col,row). col and row go up to the board width
     * and height for the closing corners.
     */
    private void drawCorner(Canvas canvas, int col, int row) {
    	Rect corner = new Rect();
    	corner.left = mMarginX + col*5*mLineWidth;
    	corner.top = mMarginY + row*5*mLineWidth;
    	corner.right = corner.left + mLineWidth;
    	corner.bottom = corner.top + mLineWidth;
    	filledImage.setBounds(corner);
    	filledImage.draw(canvas);
    }

    private void drawHoriz(Canvas canvas, int col, int row, boolean selected, boolean lastSelected) {
		// Unselected sides draw nothing. A selected side uses lastSelectedImage if it was the most
		// recent selection, and filledImage otherwise.
		if (selected) {
			Rect horiz = new Rect();
	    	horiz.left = mMarginX + col*5*mLineWidth + mLineWidth;
	    	horiz.top = mMarginY + row*5*mLineWidth;
	    	horiz.right = horiz.left + mLineWidth*4;
	    	horiz.bottom = horiz.top + mLineWidth;
	    	Drawable image = (selected) ? (lastSelected) ? lastSelectedImage : filledImage : unfilledImage;
	    	image.setBounds(horiz);
	    	image.draw(canvas);
		}
    }

    private void drawVert(Canvas canvas, int col, int row, boolean selected, boolean lastSelected) {
		// The vertical counterpart of drawHoriz: one line width wide and 4 tall, just below the
		// corner at (col,row).
		if (selected) {
			Rect vert = new Rect();
	    	vert.left = mMarginX + col*5*mLineWidth;
	    	vert.top = mMarginY + row*5*mLineWidth + mLineWidth;
	    	vert.right = vert.left + mLineWidth;
	    	vert.bottom = vert.top + mLineWidth*4;
	    	Drawable image = (selected) ? (lastSelected) ? lastSelectedImage : filledImage : unfilledImage;
	    	image.setBounds(vert);
	    	image.draw(canvas);
		}
    }
}
