/*
 * Draws the image view's drawable clipped to a circle or a rounded rectangle by filling that shape
 * with a paint whose BitmapShader holds the image. onMeasure squares the view in circle mode and
 * stores size and radius. onSizeChanged builds the rectangle for rounded mode. onDraw rebuilds and
 * scales the shader on each draw before painting the shape. Type and corner radius come from
 * styled attributes and survive state saving through a Bundle.
 */
package com.syviria.iyike.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.syviria.iyike.R;

public class RoundImageView extends ImageView
{
    /**
     * 图片的类型，圆形or圆角
     */
    private int type;
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    /**
     * 圆角大小的默认值
     */
    private static final int BODER_RADIUS_DEFAULT = 10;

    /**
     * 圆角的大小
     */
    private int borderRadius;

    /**
     * 绘图的Paint
     */
    private Paint paint;

    /**
     * 圆的半径
     */
    private int radius;

    /**
     * 3x3 矩阵，主要用于缩小放大
     */
    private Matrix matrix;

    /**
     * 渲染图像，使用图像为绘制图形着色
     */
    private BitmapShader shader;

    /**
     * view的DrawableRect
     */
    private RectF rect;
    /**
     * Side of the square in circle mode; onMeasure sets it and updateShader uses it to scale the
     * image.
     */
    private int size;

    public RoundImageView(Context context)
    {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Attribute index 0 is the corner radius in pixels; it defaults to 10 dp converted for the
        // screen density, for example 20 px at density 2.
        borderRadius = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BODER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));
        // Attribute index 1 is the type, which defaults to circle.
        type = a.getInt(1, TYPE_CIRCLE);
        a.recycle();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is used as it is; other drawables are drawn into a new
        // ARGB_8888 bitmap at their intrinsic size.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        drawable.setBounds(0,0,w,h);
        drawable.draw(canvas);
        return bm;
    }

    private void updateShader()
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
        {
            return;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        // Falls back to the app icon when no bitmap was obtained.
        if (bitmap==null){
        	bitmap =BitmapFactory.decodeResource(getResources(),R.drawable.icon_iyike);;
        }

        // init shader
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Starts at 1. For rounded mode, a 300x200 view and a 150x200 image give max(2, 1) = 2, so
        // the image becomes 300x400 and its lower part is cut.
        float scale = 1.0f;
        if (type == TYPE_CIRCLE)
        {
            // In circle mode the shorter image side is scaled to the square's size. For example,
            // size 100 and a 200x300 image give 0.5, so the image becomes 100x150 and covers the
            // whole circle.
            int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            scale = size * 1.0f / bSize;

        } else if (type == TYPE_ROUND)
        {
            // 如果图片的宽或者高与view的宽高不匹配，计算出需要缩放的比例；缩放后的图片的宽高，一定要大于我们view的宽高；所以我们这里取大值；
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
        }
        // shader的变换矩阵，我们这里主要用于放大或者缩小
        matrix.setScale(scale, scale);
        // 设置变换矩阵
        shader.setLocalMatrix(matrix);
        // The shader starts at the view's top-left corner, so the scaled image is aligned there
        // and any excess is cut on the right or bottom.
        paint.setShader(shader);
    }

    /**
     * dp 2 px
     *
     * @param dp
     */
    public int dpToPx(int dp)
    {
        // Example: 10 dp is 30 px at density 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // With no drawable the shape is not drawn, and the shader is built only when there is one.
        if (getDrawable() == null)
        {
            return;
        }
        // 设置渲染
        updateShader();
        // Rounded mode fills the rect from onSizeChanged; circle mode fills a circle centred at
        // (radius, radius), the middle of the square from onMeasure.
        if (type == TYPE_ROUND)
            canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        else
            canvas.drawCircle(radius, radius, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /**
         * 如果类型是圆形，则强制改变view的宽高
         * 取view宽高 的最小者，使之正方形
         * 已正方形的宽设置测量得到的宽，
         */
        if (type == TYPE_CIRCLE)
        {
            // Example: a measured size of 120x80 becomes 80x80 with a radius of 40.
            size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            radius = size / 2;
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Only the Bundle written by onSaveInstanceState carries the saved type and radius; any
        // other state goes straight to the parent.
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
            type = bundle.getInt("state_type");
            borderRadius = bundle.getInt("state_border_radius");
        } else
        {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // Wraps the parent's state so onRestoreInstanceState can hand it back unchanged.
        bundle.putParcelable("state_instance", super.onSaveInstanceState());
        bundle.putInt("state_type", type);
        bundle.putInt("state_border_radius", borderRadius);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle follows the view size and is built only in rounded mode.
        if (type == TYPE_ROUND)
            rect = new RectF(0, 0, getWidth(), getHeight());
    }

    public void setBorderRadius(int borderRadius)
    {
        // Takes dp and stores px, and redraws only when the pixel value changes.
        int pxVal = dpToPx(borderRadius);
        if (this.borderRadius != pxVal)
        {
            this.borderRadius = pxVal;
            invalidate();
        }
    }

    public void setType(int type)
    {
        if (this.type != type)
        {
            this.type = type;
            // Unknown values fall back to circle.
            if (this.type != TYPE_ROUND && this.type != TYPE_CIRCLE)
            {
                this.type = TYPE_CIRCLE;
            }
            // Requests a relayout rather than just a redraw, since circle mode changes the
            // measured size.
            requestLayout();
        }

    }

}
