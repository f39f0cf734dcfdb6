/*
 * Shows a remote image in a fixed-size box, downloading it once into a local cache folder, and
 * lets the caller pan and zoom it by hand through a matrix. setImgBitmap fetches on a background
 * thread and loads the cached file through AQuery; once a bitmap arrives, it calls init with the
 * file's real dimensions so the image fills the screen width. From then on the view is described
 * by two rectangles kept in step: srcRect, the visible window in source-image pixels, and
 * showRect, where that window lands in the box. Every change maps one onto the other with
 * setRectToRect. The state field gates gestures: move pans sideways only in state 2, and
 * setState(0) returns to the initial fit.
 */
package com.ralrelix.octopus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ralrelix.octopus.R;
import com.ralrelix.octopus.item.Item;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageWidget extends Item {

    /**
     * imgW and imgH are the box size given to the constructor; getWidth and getHeight return these
     * values, not a measured size.
     */
    private int imgW;
    private int imgH;

    private FrameLayout layout;
    private ImageView back;
    private ImageView img;

    private Matrix matrix;

    public ImageWidget(Context context, int widt, int heig) {
        super(context);
        this.imgW = widt;
        this.imgH = heig;
        matrix = new Matrix();
        setContentView(R.layout.widget_image);
    }

    @Override
    public void bindData() {
        back.setImageBitmap(Util.getDefaultPicImage(context));
    }

    @Override
    public void bindListener() {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
    }

    @Override
    public void bindView() {
        layout = (FrameLayout) bindViewByHorizontalAdapteId(R.id.w_image_layout);
        back = (ImageView) bindViewByHorizontalAdapteId(R.id.w_image_back_img);
        img = (ImageView) bindViewByHorizontalAdapteId(R.id.w_image_img);
    }

    /**
     * showImg and showBack switch between the decoded image and the placeholder set in bindData.
     */
    public void showImg() {
        back.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
    }

    public void showBack() {
        back.setVisibility(View.VISIBLE);
        img.setVisibility(View.GONE);
    }

    public void setOnTouch(View.OnTouchListener l) {
        layout.setOnTouchListener(l);
    }

    public int getWidth() {
        return imgW;
    }

    public int getHeight() {
        return imgH;
    }

    /**
     * srcW and srcH are the source image's pixel size. scale is the current number of screen
     * pixels per source pixel, and initScale is the fit-to-width value that zoom limits are
     * measured from.
     */
    private int srcW;
    private int srcH;
    private float initScale;
    private float scale;

    public ImageView getImg() {
        return img;
    }

    private RectF srcRect;
    private RectF showRect;

    /**
     * scale sets 0 when a zoom would go below initScale and 2 otherwise, scaleByMutiple sets 2,
     * and init ends at 1; move pans horizontally only in 2.
     */
    private int state;

    public void init(int w, int h) {
        srcW = w;
        srcH = h;
        // Fit to the screen width; a zero or negative size falls back to 1, so no division by zero
        // happens.
        if (srcW > 0 && srcH > 0) {
            initScale = (PDM.SCREEN_WIDTH * 1.0f) / srcW;
        } else {
            initScale = 1f;
        }
        state = 0;
        matrix.setScale(initScale, initScale);
        scale = initScale;
        // temp is the top margin that centers a short image. E.g. srcW 500, srcH 300, screen and
        // box width 1000, imgH 800: initScale is 2, the scaled height 600 fits, temp is 100,
        // srcRect is (0,0,500,300) and showRect is (0,100,1000,700). With srcH 1000 the scaled
        // 2000 overflows, so srcRect becomes (0,0,500,400) and showRect fills the box
        // (0,0,1000,800).
        int temp = (int) ((imgH - srcH * initScale) / 2.0f);
        srcRect = new RectF(0, 0, srcW, (srcH * initScale) > imgH ? imgH / initScale : srcH);
        showRect = new RectF(0, temp >= 0 ? temp : 0,
                imgW, srcH * initScale > imgH ? imgH : (srcH * initScale + temp));
        state = 1;
        // setRectToRect replaces the whole matrix, mapping the window onto its spot in the box.
        matrix.setRectToRect(srcRect, showRect, Matrix.ScaleToFit.FILL);
        img.setImageMatrix(matrix);
    }

    public boolean move(final float dx, float dy) {
        if (srcW < 0 || srcH < 0 || showRect == null) {
            return false;
        }
        // When zoomed, a horizontal step that this test says would cross an edge of the source
        // rejects the whole move, vertical part included.
        if ((srcRect.left * scale + dx) < 0
                || (srcRect.right + dx / scale) > srcW) {
            if (state == 2) {
                return false;
            }
        }
        // Before zooming, a mostly horizontal drag is left unhandled (false) so the caller can use
        // it; only vertical panning applies.
        if (state != 2 && Math.abs(dx) > Math.abs(dy)) {
            return false;
        }
        if (state == 2) {
            // dx is in screen pixels and is divided by scale to move in source pixels. The right
            // edge is rebuilt from left, so the window width stays imgW / scale.
            srcRect.left = srcRect.left + dx / scale;
            srcRect.right = srcRect.left + imgW / scale;
        }
        // Vertical pan clamps the window to the source: past the top it pins top to 0, past the
        // bottom it pins bottom to srcH, and an image shorter than the box stays whole. E.g. scale
        // 2, imgH 800, srcH 1000, top 550, dy 200: bottom 950 plus 100 passes 1000, so bottom
        // becomes 1000 and top becomes 600.
        if ((srcRect.top + dy / scale) < 0) {
            srcRect.top = 0;
            srcRect.bottom = (srcH * scale) >= imgH ? imgH / scale : srcH;
        } else if ((srcRect.bottom + dy / scale) > srcH) {
            srcRect.bottom = srcH;
            srcRect.top = (srcRect.bottom - imgH / scale) > 0 ? (srcRect.bottom - imgH / scale) : 0;
        } else {
            srcRect.top = (srcH * scale) >= imgH ? (srcRect.top + dy / scale) : 0;
            srcRect.bottom = (srcH * scale) >= imgH ? (srcRect.top + imgH / scale) : srcH;
        }

        // showRect is recomputed each time: the full box when the scaled image is taller,
        // otherwise a band centered vertically.
        showRect.left = 0;
        showRect.right = imgW;
        if (srcH * scale > imgH) {
            showRect.top = 0;
            showRect.bottom = imgH;
        } else {
            showRect.top = (imgH - srcH * scale) / 2.0f;
            showRect.bottom = showRect.top + srcH * scale;
        }
        matrix.setRectToRect(srcRect, showRect, Matrix.ScaleToFit.FILL);
        img.setImageMatrix(matrix);
        return true;
    }

    public boolean scale(final float dx) {
        if (srcW < 0 || srcH < 0 || showRect == null) {
            return false;
        }
        // dx is the change in displayed width in screen pixels, so the new scale is (srcW * scale
        // + dx) / srcW; e.g. srcW 500, scale 2, dx 100 gives 2.2. Shrinking below initScale only
        // sets state 0 and changes nothing shown, and growing past twice initScale is refused.
        if ((srcW * scale + dx) / srcW < initScale) {
            state = 0;
        } else {
            state = 2;
            if ((srcW * scale + dx) / srcW > (initScale * 2)) {
                return false;
            }
            scale = (srcW * scale + dx) / srcW;
            matrix.setScale(scale, scale);
            int temp = (int) ((imgH - srcH * scale) / 2.0f);

            showRect.top = temp >= 0 ? temp : 0;
            showRect.left = 0;
            showRect.right = imgW;
            showRect.bottom = temp >= 0 ? (srcH * scale + temp) : imgH;

            // A short image keeps its whole height; a tall one keeps its top and shows imgH /
            // scale source rows.
            srcRect.bottom = temp >= 0 ? srcH : srcRect.top + imgH / scale;
            srcRect.right = srcRect.left + imgW / scale;

            // If the window ends up smaller than the box, its top or left is pulled back so it
            // spans a full box again, but never before 0.
            if ((srcRect.bottom - srcRect.top) * scale < imgH) {
                if (srcRect.bottom - imgH / scale > 0) {
                    srcRect.top = srcRect.bottom - imgH / scale;
                } else {
                    srcRect.top = 0;
                }
            }
            if ((srcRect.right - srcRect.left) * scale < imgW) {
                if (srcRect.right - imgW / scale > 0) {
                    srcRect.left = srcRect.right - imgW / scale;
                } else {
                    srcRect.left = 0;
                }
            }

            state = 2;
            matrix.setRectToRect(srcRect, showRect, Matrix.ScaleToFit.FILL);
            img.setImageMatrix(matrix);
        }
        // Returns false on every path, including when the zoom was applied.
        return false;
    }

    public boolean scaleByMutiple(float m) {
        if (srcW < 0 || srcH < 0 || showRect == null) {
            return false;
        }
        // m is an absolute multiple of the fit scale, and the window is centered on the image.
        // E.g. initScale 2, m 2, srcW 500, imgW 1000: scale is 4, the window is 250 source pixels
        // wide and starts at 125.
        scale = initScale * m;
        matrix.setScale(scale, scale);
        state = 2;
        int temp = (int) ((imgH - srcH * scale) / 2.0f);

        showRect.top = temp >= 0 ? temp : 0;
        showRect.left = 0;
        showRect.right = imgW;
        showRect.bottom = temp >= 0 ? (srcH * scale + temp) : imgH;

        srcRect.left = (srcW - imgW / scale) / 2.0f;
        srcRect.right = srcRect.left + imgW / scale;

        // A short image shows whole from row 0; a tall one is centered vertically the same way.
        srcRect.top = temp >= 0 ? 0 : (srcH - imgH / scale) / 2.0f;
        srcRect.bottom = temp >= 0 ? srcH : srcRect.top + imgH / scale;

        matrix.setRectToRect(srcRect, showRect, Matrix.ScaleToFit.FILL);
        img.setImageMatrix(matrix);
        return false;
    }

    public int getState() {
        return state;
    }

    public void setState(int s) {
        this.state = s;
        // Before init there are no rectangles, so only the value is stored. State 0 rebuilds the
        // initial fit exactly as init does; any other value only changes the state.
        if (showRect == null) {
            return;
        }
        if (state == 0) {
            scale = initScale;
            matrix.setScale(scale, scale);
            int temp = (int) ((imgH - srcH * initScale) / 2.0f);
            srcRect = new RectF(0, 0, srcW, (srcH * initScale) > imgH ? imgH / initScale : srcH);
            showRect = new RectF(0, temp >= 0 ? temp : 0,
                    imgW, srcH * initScale > imgH ? imgH : (srcH * initScale + temp));
            matrix.setRectToRect(srcRect, showRect, Matrix.ScaleToFit.FILL);
            img.setImageMatrix(matrix);
        }
    }

    public void setImgBitmap(final String url, final String path) {
        // The download and disk work run off the calling thread; the result is shown through the
        // AQuery callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                image(context, ImageWidget.this, path, url);
            }
        }).start();
    }

    private void image(Context context, final ImageWidget view, final String path, String url) {
        // A null or empty url does nothing.
        if (url != null && url.length() != 0) {
            int index = url.lastIndexOf("/");
            // filename keeps the leading slash, so a URL ending in "/b.jpg" is cached as path +
            // "/b.jpg". A file already there is reused without touching the network.
            String filename = url.substring(index, url.length());
            File file = new File(path + filename);
            final AQuery aq = new AQuery(context);
            if (!file.exists()) {
                // connect returns null on failure; getInputStream then throws inside the try, so
                // that case ends in the catch like any other failed download.
                HttpURLConnection con = connect(url);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = con.getInputStream();
                    fos = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    is.close();
                    fos.close();
                } catch (Exception e) {
                    // A partial file would pass for the whole image from then on.
                    Util.close(is, fos);
                    file.delete();
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decodes only the header to learn the file's pixel size, which init needs as srcW and
            // srcH.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path + filename, opt);
            // AQuery loads the cached file with view.getWidth() as its target width. A null bitmap
            // switches to the placeholder; otherwise the image is laid out with the sizes read
            // above.
            aq.id(view.getImg()).image(file,
                    false, view.getWidth(), new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv,
                                        Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    if (bm == null) {
                        view.showBack();
                    } else {
                        view.init(opt.outWidth, opt.outHeight);
                    }
                }
            });
        }
    }

    /**
     * Opens a GET with a 10-second connect timeout; getResponseCode sends the request, and any
     * status other than 200, or any exception, yields null.
     */
    public static HttpURLConnection connect(String u) {
        HttpURLConnection ret = null;
        try {
            URL url = new URL(u);
            ret = (HttpURLConnection) url.openConnection();
            ret.setConnectTimeout(10000);
            ret.setRequestMethod("GET");
            int code = ret.getResponseCode();
            if (code != 200) {
                ret = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

}
