/*
 * Loads an avatar into an ImageView with Glide and crops remote images to a circle. setGlideCircle
 * picks the path: a null or empty URL loads the local head_icon drawable as is, while a real URL
 * goes through GlideCircleTransform. Glide calls that transform's transform method, which hands
 * off to circleCrop; circleCrop cuts the centered square out of the bitmap and paints it as a disc
 * onto a bitmap taken from Glide's pool when one of that size is free.
 */
package com.hyphenate.easeui.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.hyphenate.easeui.R;

public class GlideCircle {
    /**
     *
     * 显示圆形图片
     * @param context
     * @param url
     * @param imageView
     */
    public static void setGlideCircle(Context context, String url, ImageView imageView) {
        // A missing URL shows the default head icon with no circle transform, so the fallback
        // image appears uncropped.
        if (url == null || url.equals("") || TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(R.drawable.head_icon)  //加载本地图片
                    .placeholder(R.drawable.head_icon)
                    .error(R.drawable.head_icon)
                    .into(imageView);         //显示的ImageView
        } else {
            // For a URL, head_icon shows while loading and replaces the image if the load fails;
            // only the loaded image is cropped.
            Glide.with(context)
                    .load(url)
                    .transform(new GlideCircleTransform(context))  //显示加载圆形效果
                    .placeholder(R.drawable.head_icon)
                    .error(R.drawable.head_icon)
                    .into(imageView);        //显示的ImageView
        }

    }

    public static class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are ignored; the result's side is always the shorter side of
            // the source.
            return circleCrop(pool, toTransform);
        }

        private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Centered square crop: a 300x200 source gives size 200, x = 50 and y = 0, so 50
            // pixels are dropped from each side.
            int size = Math.min(source.getWidth(), source.getHeight()); //判断得到的是高度还是宽度
            int x = (source.getWidth() - size) / 2;    //获取X坐标
            int y = (source.getHeight() - size) / 2;    //获取Y坐标

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size); //根据之前计算好的坐标切图

            // Reusing a pooled bitmap of the exact size and config avoids a new allocation; a new
            // bitmap is created only when the pool has none.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);  //从复用池中取图
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); //池中没有则新建
            }

            Canvas canvas = new Canvas(result);               //将他给画布
            Paint paint = new Paint();                            //建议一个画笔
            // CLAMP is safe here because the circle never reaches past the square's edges, so no
            // tiling shows.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)); //用切好的图作为画笔着色器
            paint.setAntiAlias(true);                                                  //设置抗锯齿
            float r = size / 2f;                                            //计算半径
            // Pixels outside the circle are never drawn, so the corners stay transparent.
            canvas.drawCircle(r, r, r, paint);                              //画一个圆
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id as part of its cache key, so every instance shares cached circle
            // results.
            return getClass().getName();
        }
    }
}
