/*
 * Plots a two-axis reading as a trail of small orange markers over a grid with a centre cross,
 * ticks from −10 to 10 and a double border inset by marge. onSizeChanged makes a portrait-shaped
 * bitmap and forces onDraw to paint the fixed grid once, while mLastX has reached mMaxX. redraw(x,
 * y) then stamps one marker per call into the same bitmap and invalidates, and onDraw copies the
 * bitmap to the screen. Earlier markers are never erased, so the bitmap holds the whole history
 * until the next size change. getBitmap hands out that bitmap.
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

public class Graph2View extends View {
   
    // ================================================================================
    // i parametri necessari per la costruzione del grafico
    public Bitmap  mBitmap; 
    private Paint   mPaint = new Paint();
    private Canvas  mCanvas = new Canvas();
    private Path    mPath = new Path();
    private RectF   mRect = new RectF();
    /**
     * When at or above mMaxX, the next onDraw repaints the grid and sets this to 0. That wipes
     * every marker drawn so far.
     */
    private float   mLastX;
    private float   mXOffset;
    private float   mYOffset;
    private float   mMaxX;
    /**
     * Vertical shift added to every y coordinate of the grid and markers; 0 leaves the drawing at
     * the top.
     */
    private float   mYdecal=0;
    /**
     * Inset in px between the bitmap edge and the border; tick labels are drawn in this margin.
     */
    int marge = 40;
    /**
     * Full-scale value: a reading of 20 puts the marker mXOffset px from the centre, at the bitmap
     * edge horizontally.
     */
    private int maxSensor=20 ;
    public int frame = 0;
    // ===========================================================
    /**
     * costruttore inizializza i oggetti grafici
     */
    public Graph2View(Context contex, AttributeSet attrs) { 
        super(contex, attrs);  
        
        //====================================================================
        //Graphic
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG); 
        mRect.set(-0.5f, -0.5f, 0.5f, 0.5f); 
        mPath.arcTo(mRect, 0, 180);                                               
    } 

    /**
     * crea il bitmap in verticale e calcola il centro del grafico
     */ 
   @Override 
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
       // Swapping makes the bitmap taller than wide even when the view is laid out in landscape.
       if(width>height){
           int temps = width;
           width = height;
           height = temps;
       }
        // The white fill is covered by the black fill in the next onDraw, because mLastX is set to
        // trigger it below.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mCanvas.setBitmap(mBitmap); 
        mCanvas.drawColor(Color.WHITE);
        // Example: 480×800 gives a centre at (240, 400).
        mXOffset = width*0.5f;
        mYOffset = height*0.5f;
        mMaxX = width;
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

                // True only after onSizeChanged; afterwards, onDraw just copies the bitmap so
                // markers are not erased.
                if (mLastX >= mMaxX) { 
                    mLastX = 0; 
                    final Canvas cavas = mCanvas; 
                    final float xoffset = mXOffset;
                    final float yoffset = mYOffset;

                    cavas.drawColor(Color.rgb(0, 0, 0));


                    paint.setColor(Color.rgb(249, 192, 0));
                    paint.setTextSize(20);

                    //croce centrale x e y
                    cavas.drawLine(marge, mYdecal+yoffset, 2*xoffset-marge,mYdecal + yoffset, paint);
                    cavas.drawLine(xoffset, mYdecal +marge, xoffset,mYdecal + 2*yoffset-marge, paint);

                    //ricalcolo per facilita di uso
                    float pxoffset = xoffset - marge;
                    float pyoffset = yoffset-marge;

                    // i segni dei decimali
                    
                    paint.setColor(Color.rgb(255, 255, 255));
                    
                    //segni dei decimali su asse x
                    cavas.drawLine(pxoffset/3+marge, mYdecal+2.0f*pyoffset + marge,pxoffset/3+marge,mYdecal + 2.0f*pyoffset+marge+5, paint); //-10
                    cavas.drawText("-10",pxoffset/3+marge-15, mYdecal+2.0f*pyoffset+marge+25, paint);
                    cavas.drawLine(pxoffset/3*2+marge,mYdecal + 2.0f*pyoffset + marge, pxoffset/3*2+marge,mYdecal + 2.0f*pyoffset+marge+5, paint);
                    cavas.drawText("-5",pxoffset/3*2 +marge-10, mYdecal+2.0f*pyoffset+marge+25, paint);
                    cavas.drawLine(marge+pxoffset,mYdecal + 2.0f*pyoffset + marge, marge+pxoffset,mYdecal + 2.0f*pyoffset+marge+5, paint);
                    cavas.drawText("0", marge+pxoffset -5,mYdecal+ 2.0f*pyoffset+marge+25, paint);
                    cavas.drawLine(pxoffset/3+pxoffset+marge,mYdecal + 2.0f*pyoffset + marge, pxoffset/3+pxoffset+marge,mYdecal + 2.0f*pyoffset+marge+5, paint);
                    cavas.drawText("5",pxoffset/3+pxoffset+marge -5,mYdecal+ 2.0f*pyoffset+marge+25, paint);
                    cavas.drawLine(pxoffset/3*2+pxoffset+marge,mYdecal + 2.0f*pyoffset + marge, pxoffset/3*2+pxoffset+marge,mYdecal + 2.0f*pyoffset+marge+5, paint);
                    cavas.drawText("10", pxoffset/3*2 +pxoffset+marge -10,mYdecal+ 2.0f*pyoffset+marge+25, paint);

                    //segni dei decimali su asse y
                    cavas.drawLine(2*pxoffset + marge, mYdecal+ pyoffset/3+marge, 2*pxoffset + marge+5,mYdecal + pyoffset/3+marge, paint);
                    cavas.drawText("10",2*pxoffset + marge+10, mYdecal + pyoffset/3+marge+5, paint);
                    cavas.drawLine(2*pxoffset + marge, mYdecal+ pyoffset/3*2+marge, 2*pxoffset + marge+5,mYdecal + pyoffset/3*2+marge, paint);
                    cavas.drawText("5",2*pxoffset + marge+10, mYdecal + pyoffset/3*2+marge+5, paint);
                    cavas.drawLine(2*pxoffset + marge, mYdecal+pyoffset+marge, 2*pxoffset + marge+5, mYdecal+pyoffset+marge, paint); //0
                    cavas.drawText("0",2*pxoffset + marge+10, mYdecal + pyoffset+marge+5, paint);
                    cavas.drawLine(2*pxoffset + marge, mYdecal+pyoffset+pyoffset/3+marge, 2*pxoffset + marge+5,mYdecal +pyoffset+pyoffset/3+marge, paint);
                    cavas.drawText("-5",2*pxoffset + marge+5,mYdecal + pyoffset+pyoffset/3+marge+5, paint);
                    cavas.drawLine(2*pxoffset + marge, mYdecal +pyoffset+pyoffset/3*2+marge, 2*pxoffset + marge+5, mYdecal +pyoffset+pyoffset/3*2+marge, paint);
                    cavas.drawText("-10",2*pxoffset + marge +10, mYdecal +pyoffset+pyoffset/3*2+marge+5, paint);
                    
                    // Each border is drawn twice, 1 px apart, to make a 2 px line.
                    cavas.drawLine(marge + 0, mYdecal + marge, 2*xoffset-marge,mYdecal + marge, paint); //bordo superiore
                    cavas.drawLine(marge + 1, mYdecal + 1+marge, 2*xoffset-1-marge,mYdecal + 1+marge, paint);
                    cavas.drawLine(marge + 0, mYdecal + 2*yoffset-marge, 2*xoffset-marge,mYdecal + 2*yoffset-marge, paint); //bordo inferiore
                    cavas.drawLine(marge + 1, mYdecal + 2*yoffset-1-marge, 2*xoffset-1-marge,mYdecal + 2*yoffset-1-marge, paint);
                    cavas.drawLine(marge + 0, mYdecal + 0+marge, marge + 0,mYdecal + 2*yoffset-marge, paint);  //bordo sinistro
                    cavas.drawLine(marge + 1, mYdecal + 1+marge, marge + 1,mYdecal + 2*yoffset-1-marge, paint);
                    cavas.drawLine(2*xoffset-marge, mYdecal + 0+marge, 2*xoffset-marge,mYdecal + 2*yoffset-marge, paint); //bordo destro
                    cavas.drawLine(2*xoffset-1-marge, mYdecal + 1+marge, 2*xoffset-1-marge,mYdecal + 2*yoffset-1-marge, paint);
                }

                // The whole bitmap, markers included, is copied on every frame.
                canvas.drawBitmap(mBitmap, 0,0, null);
            }
        }
    }

    /**
     * aggiorna la grafico dei valori de X e Y
     * @param accelXe valore raw di X
     * @param accelYe valore raw di Y
     */
    public void redraw(float accelXe ,float accelYe){
        if(mBitmap!=null){
            final Canvas canvas = mCanvas;//cavas inizializzato
            final Paint paint = mPaint;//pennello 
           
            // il quadrato arancione esterno
            paint.setColor(Color.rgb(249, 192, 0));
            // Both axes are scaled by mXOffset, and positive values move left and up. With centre
            // (240, 400) and x = 10, y = 0, the 8×8 orange square is centred at (120, 400).
            canvas.drawRect(mXOffset-mXOffset*accelXe/maxSensor-4, mYdecal+(-mXOffset*accelYe/maxSensor + mYOffset-4),mXOffset-mXOffset*accelXe/maxSensor+4 ,mYdecal+(-mXOffset*accelYe/maxSensor + mYOffset+4),paint);
            // il quadrato interno
            paint.setColor(Color.rgb(0, 0, 0)); //nero 
    
            // A 4×4 black centre turns the marker into an orange ring.
            canvas.drawRect(mXOffset-mXOffset*accelXe/maxSensor-2, mYdecal+(-mXOffset*accelYe/maxSensor + mYOffset-2),mXOffset-mXOffset*accelXe/maxSensor+2 ,mYdecal+(-mXOffset*accelYe/maxSensor + mYOffset+2),paint);

            paint.setColor(Color.rgb(0, 0, 0));
            // The marker stays in the bitmap; the next call adds a new one without clearing this
            // one.
            invalidate();
        }
    }
    
    /**
     * @return il bitmap del grafico
     */
    public Bitmap getBitmap(){
        // Returns the current bitmap; it is null before the first size change.
        return mBitmap;
    }
    
}
