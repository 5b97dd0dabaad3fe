/*
 * Runs a live wallpaper that fills the screen with one drawable loaded for the surface size. Each
 * engine reloads the bitmap when the surface size changes, repaints it whenever the wallpaper
 * becomes visible, and drops it when the surface is destroyed. bitmapLock keeps the bitmap swap in
 * onSurfaceChanged from overlapping a draw.
 */
package com.pelmetix.girlw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.pelmetix.girlw2015.R;

public class GirlWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    private final class WallpaperEngine extends Engine {
    	private int surfaceWidth;
    	private int surfaceHeight;
        private Bitmap wallpaperBitmap;
        private Paint paint = new Paint();
        private Object bitmapLock = new Object();

        public WallpaperEngine() {
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(10f);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {            
            // Repaints only on becoming visible; nothing is drawn while hidden.
            if (visible) {
                drawFrame();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Released so the next onSurfaceChanged sees null and reloads.
            wallpaperBitmap = null;
            System.gc();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	surfaceWidth = width;
        	surfaceHeight = height;
            // Loads when null or when the surface size differs from the live bitmap's.
            if(wallpaperBitmap == null || wallpaperBitmap.getWidth() != width || wallpaperBitmap.getHeight() != height) {
            	synchronized (bitmapLock) {
                	wallpaperBitmap = WidgetBitmaps.loadBitmap(getResources(), R.drawable.wallpaper, surfaceWidth, surfaceHeight);					
				}
                drawFrame();
            }
            super.onSurfaceChanged(holder, format, width, height);
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // lockCanvas can return null when the surface is not ready, so drawing and
                // unlocking both check for it.
                c = holder.lockCanvas();
                synchronized (bitmapLock) {
                    if (c != null && wallpaperBitmap != null) {
                        c.drawBitmap(wallpaperBitmap, 0, 0, paint);
                    }				
				} 
            } finally { if (c != null) { holder.unlockCanvasAndPost(c); } }
        }
    }
}
