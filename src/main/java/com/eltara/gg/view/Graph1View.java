/*
 * Draws a live G-force gauge for two values on a square area: four bars that grow out from a
 * central square, white for the current value and orange lines for the largest value seen on each
 * side. onSizeChanged builds an off-screen bitmap and forces a repaint of the fixed frame. onDraw
 * paints that frame into the bitmap only when mLastX has reached mMaxX, then copies the bitmap to
 * the screen. redraw(x, y) paints the moving parts into the same bitmap through mCanvas and calls
 * invalidate, so onDraw must have run once after a size change before the frame appears under the
 * bars.
 */
package com.eltara.gg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Graph1View extends View {
    
    // ================================================================================
    // i parametri necessari per la costruzione del grafico
    private Bitmap mBitmap; 
    /**
     * Shared by onDraw and redraw; each call sets its colour and text size again before drawing,
     * since the other method changes them.
     */
    private Paint   mPaint = new Paint();
    private Canvas  mCanvas = new Canvas();
    private Path    mPath = new Path();
    private RectF   mRect = new RectF();
    /**
     * A value at or above mMaxX tells onDraw to repaint the fixed frame; onDraw then sets it to 0,
     * and nothing else in this class raises it again, so the frame is painted once per size
     * change.
     */
    private float   mLastX;
    private float   mXOffset;
    private float   mYOffset;
    private float   mHeight;
    private float   mWidth;
    private float   mMaxX;
    /**
     * Running extremes of the values passed to redraw, all starting at 0. Nothing in this class
     * resets them, so the orange marks show the extreme since the view was created.
     */
    private float   maxYpos;
    private float   maxYneg;
    private float   maxXpos;
    private float   maxXneg;
    /**
     * Full-scale value: a reading of 15 stretches a bar across a whole arm, from the central
     * square to the bitmap edge.
     */
    private final int maxSensor=15;
    // ===========================================================
    /**
     * costruttore inizializza i oggetti grafici
     */
    public Graph1View(Context contex, AttributeSet attrs) { 
        super(contex, attrs);  
        
        //====================================================================
        //Graphic
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG); 
        mRect.set(-0.5f, -0.5f, 0.5f, 0.5f); 
        mPath.arcTo(mRect, 0, 180);                                               
    } 

    
    /**
     * crea il bitmap e calcola le dimensioni del grafico
     */
   @Override 
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // A new bitmap is made on every size change, so anything drawn before is lost until onDraw
        // and redraw paint it again.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mCanvas.setBitmap(mBitmap); 
        mCanvas.drawColor(Color.TRANSPARENT);
        // divisione intera, il centro verticale usa anch'esso la larghezza
        mXOffset = width/2;
        mYOffset = width/2;
        mWidth = width;
        mHeight = height;
        // In portrait the limit is the full width; otherwise it is 50 px less. Either way, mLastX
        // is set equal to it next, which makes the following onDraw paint the frame.
        if(mWidth < mHeight) mMaxX=width;
        else mMaxX = width-50;
        mLastX = mMaxX; 
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    } 

    
    /**
     * costruisce la parte grafica prima fissa
     */
    @Override 
    protected void onDraw(Canvas canvas) { 
        synchronized (this) { 
            if (mBitmap != null) { 
                final Paint paint = mPaint;

                // True only right after onSizeChanged, so the fixed frame is not redrawn over the
                // bars on later frames.
                if (mLastX >= mMaxX) { 
                    mLastX = 0; 
                    final Canvas cavas = mCanvas; 
                    final float xoffset = mXOffset;
                    final float yoffset = mYOffset;

                    // Filling with black clears everything in the bitmap, including bars left from
                    // an earlier size, before the frame lines go on.
                    cavas.drawColor(Color.rgb(0, 0, 0));


                    paint.setColor(Color.rgb(255, 255, 255));
                    // Set back to 20 here because redraw leaves the paint at size 50 after drawing
                    // the G.
                    paint.setTextSize(20);

                    //lineze dei bordi esterni
                    cavas.drawLine(0, yoffset - 25, xoffset-25,yoffset - 25, paint);  //bordo sinistro
                    cavas.drawLine(0, yoffset + 25, xoffset-25,yoffset +25, paint);
                    cavas.drawLine(xoffset + 25, yoffset - 25, 2*xoffset,yoffset - 25, paint);            //bordo destro
                    cavas.drawLine(xoffset + 25, yoffset + 25, 2*xoffset,yoffset +25, paint);
                    cavas.drawLine(xoffset - 25, 0,xoffset-25,yoffset - 25, paint);         //bordo superiore
                    cavas.drawLine(xoffset + 25, 0,xoffset+25,yoffset - 25, paint);
                    cavas.drawLine( xoffset-25,yoffset + 25,  xoffset-25,2*yoffset, paint);        //bordo inferiore
                    cavas.drawLine( xoffset+25,yoffset + 25,  xoffset+25,2*yoffset, paint);

                    // i segni dei decimali
                    //segni dei decimali sull'asse x
                    cavas.drawLine((xoffset-25)/3, yoffset + 25, (xoffset-25)/3,yoffset + 25+5, paint); //-10
                    // Ticks split each 'offset − 25' arm into thirds. With a width of 400 (offset
                    // 200), the left arm is 175 px, so ticks fall at x ≈ 58.3 and 116.7, and the
                    // text is shifted left so it sits centred under each tick.
                    cavas.drawText("-10",(mXOffset-25)/3-15, mYOffset+25+25, paint);
                    cavas.drawLine((xoffset-25)/3*2, yoffset + 25, (xoffset-25)/3*2,yoffset + 25+5, paint);
                    cavas.drawText("-5",(xoffset-25)/3*2-10, yoffset+25+25, paint);
                    cavas.drawLine(xoffset+25+(xoffset-25)/3, yoffset + 25,xoffset+25+(xoffset-25)/3,yoffset + 25+5, paint);
                    cavas.drawText("5", xoffset+25-5+(xoffset-25)/3, yoffset+25+25, paint);
                    cavas.drawLine(xoffset+25+(xoffset-25)/3*2, yoffset + 25, xoffset+25+(xoffset-25)/3*2,yoffset + 25+5, paint);
                    cavas.drawText("10",xoffset+25-10+(xoffset-25)/3*2, yoffset+25+25, paint);

                    //segni dei decimali sull'asse y
                    cavas.drawLine(xoffset+25, (yoffset-25)/3, xoffset+25+5,(yoffset-25)/3, paint);
                    // The vertical scale is ticked on the right edge of the vertical channel, with
                    // 10 and 5 above the square and −5 and −10 below it.
                    cavas.drawText("10",xoffset+25+10, (yoffset-25)/3+5, paint);
                    cavas.drawLine(xoffset+25, (yoffset-25)/3*2, xoffset+25+5,(yoffset-25)/3*2, paint);
                    cavas.drawText("5",xoffset+25+10, (yoffset-25)/3*2+5, paint);
                    cavas.drawLine(xoffset+25, yoffset+25+(yoffset-25)/3, xoffset+25+5, yoffset+25+(yoffset-25)/3, paint);
                    cavas.drawText("-5",xoffset+25+10, 5+yoffset+25+(yoffset-25)/3, paint);
                    cavas.drawLine(xoffset+25, yoffset+25+(yoffset-25)/3*2, xoffset+25+5, yoffset+25+(yoffset-25)/3*2, paint);
                    cavas.drawText("-10",xoffset+25+10,5+ yoffset+25+(yoffset-25)/3*2, paint);
                }

                // The bitmap is copied every frame, whether or not the frame was just repainted.
                canvas.drawBitmap(mBitmap, 0,0, null);
            }
        }
    }
    
    /**
     * aggiorna il valore di X e Y
     */
    public void redraw(float accelXe ,float accelYe) {
        // Does nothing until onSizeChanged has created the bitmap.
        if(mBitmap!=null){
            final Canvas canvas = mCanvas;//cavas inizializzato
            final float accX = accelXe;
            final float accY = accelYe;
            final Paint paint = mPaint;//pennello 

            //cancella le barre attorno al quadrato centrale
            paint.setColor(Color.rgb(0, 0, 0));
            // Black rectangles 46 px across wipe the old bar and the old orange mark in all four
            // arms, so a shorter new value leaves no trace of the longer one.
            canvas.drawRect((mXOffset-27), (mYOffset-23), 0,(mYOffset+23),paint); //x+
            canvas.drawRect(mXOffset+27, (mYOffset-23), 2*mXOffset,(mYOffset+23),paint);    //x-
            canvas.drawRect((mXOffset-23), (mYOffset-27),(mXOffset+23) ,0 ,paint); //y+
            canvas.drawRect((mXOffset-23), mYOffset+27,(mXOffset+23) ,2*mYOffset ,paint);  //y-

            //piccolo redraw 
            if(accelXe>0){
                // A positive X grows to the left of the square. With offset 200 and accX = 5: 173
                // − 175·5/15 ≈ 114.7, close to the tick drawn at 116.7.
                float maxSens =mXOffset-27 - (mXOffset-25)*accX/maxSensor; //conversione per stare nei limiti del grafico
                paint.setColor(Color.rgb(255, 255, 255));
                canvas.drawRect(maxSens, (mYOffset-23), (mXOffset-27),(mYOffset+23),paint);//porzione sinistra
            }
            if(accelXe<0){
                // With a negative accX, subtracting a negative product moves the bar end to the
                // right of the square.
                float maxSens = mXOffset+27 - (mXOffset-25)*accX/maxSensor;          
                paint.setColor(Color.rgb(255, 255, 255));
                canvas.drawRect(mXOffset+27, (mYOffset-23), maxSens,(mYOffset+23),paint);//porzione destra
            }
            if(accelYe>0){
                // The vertical scale also uses mXOffset − 25 as the arm length. That matches the
                // vertical arm because mYOffset is also half the width. Positive Y grows upward.
                float maxHeight = mYOffset-27 -(mXOffset-25)*accY/maxSensor;  //conversione per stare nei limiti del grafico
                paint.setColor(Color.rgb(255, 255, 255));
                canvas.drawRect((mXOffset-23), (mYOffset-27),(mXOffset+23) ,maxHeight,paint);//porzione alta
            }
            if(accelYe<0){
                float maxHeight = mYOffset +27 - (mXOffset-25)*accY/maxSensor;            
                paint.setColor(Color.rgb(255, 255, 255));
                canvas.drawRect((mXOffset-23), (mYOffset+27),(mXOffset+23) ,maxHeight,paint);//porzione bassa                                            
            }

            // e l'indicatore dei valori max
            paint.setColor(Color.rgb(249, 192, 0));
            // Each extreme is updated before its line is drawn. A 2 px gap keeps the orange line
            // just outside the white bar end: with maxYneg = 0, the line sits at mYOffset + 29.
            if(accY<maxYneg)maxYneg= accY;
            float currentHeight = mYOffset+27 - maxYneg*(mXOffset-25)/maxSensor ;
            canvas.drawLine((mXOffset-23),currentHeight + 2, mXOffset +23, currentHeight +2, paint);
            if(accY>maxYpos)maxYpos = accY;
            currentHeight = mYOffset-27 - maxYpos*(mXOffset-25)/maxSensor ;
            canvas.drawLine((mXOffset-23),currentHeight - 2, mXOffset +23, currentHeight -2, paint);
            if(accX>maxXpos)maxXpos = accX;
            float currentWidth = mXOffset-27 - maxXpos*(mXOffset-25)/maxSensor ;
            canvas.drawLine(currentWidth -2,(mYOffset-23),currentWidth -2, (mYOffset+23), paint);
            if(accX<maxXneg)maxXneg = accX;
            currentWidth = mXOffset+27 - maxXneg*(mXOffset-25)/maxSensor ;
            canvas.drawLine(currentWidth + 2,(mYOffset-23), currentWidth+2, (mYOffset+23), paint);

            // ==========================================================
            // il quadrato grigio interno
            paint.setColor(Color.rgb(40, 40, 40));
            // The grey square is drawn after the bars and marks and covers the ±25 area they do
            // not reach.
            canvas.drawRect((mXOffset-25), (mYOffset-25),(mXOffset+25) ,(mYOffset+25),paint);              

            //la G nel mezzo
            paint.setColor(Color.rgb(255, 255, 255));//pennello bianco
            // The text size stays at 50 after this call; onDraw sets it back before writing
            // labels.
            paint.setTextSize(50);
            canvas.drawText("G", mXOffset-18, mYOffset+18, paint);

            // Schedules onDraw, which copies the updated bitmap to the screen.
            invalidate();
        }
    }
}
