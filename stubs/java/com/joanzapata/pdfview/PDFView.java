package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview; GPL, with native code). A plain
 * view that keeps what its caller sets through the (renamed) configurator: a(File) fromFile,
 * a(int) defaultPage, a(boolean) enableSwipe, b(boolean) enableDoubletap, c(boolean)
 * swipeVertical, a() load. It renders no page; once loaded it shows the file's name and the page.
 */
public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int page;
    /**
     * Kept only: this view handles no touch, while the library swipes between pages and zooms on
     * double tap.
     */
    private boolean swipe = true;
    private boolean doubletap = true;
    private boolean vertical;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(32);
    }

    /** fromFile. */
    public Configurator a(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int page = 1;
        private boolean swipe = true;
        private boolean doubletap = true;
        private boolean vertical;

        Configurator(File file) {
            this.file = file;
        }

        /** defaultPage. */
        public Configurator a(int page) {
            this.page = page;
            return this;
        }

        /** enableSwipe. */
        public Configurator a(boolean swipe) {
            this.swipe = swipe;
            return this;
        }

        /** enableDoubletap. */
        public Configurator b(boolean doubletap) {
            this.doubletap = doubletap;
            return this;
        }

        /** swipeVertical. */
        public Configurator c(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        /** load. */
        public void a() {
            PDFView.this.file = file;
            PDFView.this.page = page;
            PDFView.this.swipe = swipe;
            PDFView.this.doubletap = doubletap;
            PDFView.this.vertical = vertical;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file != null) {
            canvas.drawText(file.getName() + " (" + page + ")", 16, 48, paint);
        }
    }
}
