/*
 * Fetches a watermark logo bitmap from the server, keeps a copy on disk, and hands a
 * 180-pixel-wide version to a caller's Handler. loadLogo posts the request. A usable response is
 * written to disk by saveLogo and then passed to scaleAndSendLogo. An empty or failed response
 * falls back to loadCachedLogo, which reads the same file. Every path that reaches the Handler
 * uses message code 20180126: a scaled bitmap travels in obj, and a missing cache yields an empty
 * message whose obj is null.
 */
package com.garnofen.ecj.util.logo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.tool.GsonFactory;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class WatermarkLogoLoader {
    /**
     * Directory holding the cached logo, built from the app data dir plus the app's sub-directory
     * name and created on construction if absent.
     */
    private final File logoDir;
    private Context context;
    private final String logoFileName = "waterlogo";

    public WatermarkLogoLoader(Context context) {
        this.context = context;
        logoDir = new File(NxtApp.getInstance().getAppConfig().getDataDir()
                + File.separator
                + NxtApp.getInstance().subDirName);
        if (!logoDir.exists()) {
            logoDir.mkdirs();
        }
    }

    /**
     * 加载水印图片
     * @param handler
     */
    public void loadLogo(final Handler handler) {
        // The host comes from the app's configured server for this context, and the scheme is
        // fixed to plain HTTP.
        String url = "http://" + NxtApp.instance.getServerHost(context) + "/mobile/api/getLogoImg.json";
        //设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(7707, TimeUnit.MILLISECONDS);
        builder.writeTimeout(7707,TimeUnit.MILLISECONDS);
        builder.readTimeout(7707,TimeUnit.MILLISECONDS);
        // The client is installed on the shared OkGo instance, so these 7707 ms connect, write and
        // read limits also govern other requests sent through OkGo after this call.
        OkGo.getInstance().setOkHttpClient(builder.build());

        PostRequest<Bitmap> request = OkGo.post(url);
        request.headers(GsonFactory.createHeaders(null));
        request.execute(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                Bitmap logo = response.body();
                if (logo != null && response.isSuccessful()) {
                    // Saving comes before scaling because scaleAndSendLogo may recycle this
                    // bitmap, so the disk copy keeps the full-size image. A null handler still
                    // refreshes the cache.
                    saveLogo(logo);
                    if (handler != null) {
                        scaleAndSendLogo(handler, logo);
                    }
                } else {
                    if (handler != null) {
                        loadCachedLogo(handler);
                    }
                }
            }

            @Override
            public void onError(Response<Bitmap> response) {
                super.onError(response);
                if (handler != null) {
                    loadCachedLogo(handler);
                }
            }
        });
    }

    /**
     * 加载缓存水印图片
     * @param handler
     */
    public void loadCachedLogo(Handler handler) {
        // decodeFile gives null when the file is absent or cannot be decoded, which routes to the
        // empty message. This method expects a non-null handler.
        Bitmap logo = BitmapFactory.decodeFile(logoDir.getAbsolutePath() + File.separator + logoFileName);
        if (logo != null && logo.getByteCount() > 0) {
            scaleAndSendLogo(handler, logo);
        } else {
            handler.sendEmptyMessage(20180126);
        }
    }

    /**
     * 加载缓存水印图片
     * @return 缓存水印图片
     */
    public Bitmap getCachedLogo() {
        // Returns null when nothing has been cached yet; the bitmap is full size, not scaled.
        Bitmap logo = BitmapFactory.decodeFile(logoDir.getAbsolutePath() + File.separator + logoFileName);
        return logo;
    }

    private void saveLogo(Bitmap logo) {
        // The file name has no extension, but the content written is PNG.
        File logoFile = new File(logoDir, logoFileName);
        if (logoFile.exists()) {
            logoFile.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logoFile);
            // PNG is lossless, so the quality value 80 has no effect on the output.
            logo.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void scaleAndSendLogo(Handler handler, Bitmap logo) {

        int perferWidth = 180;
        // Height keeps the aspect ratio with integer truncation: for 400x130, 180*130/400 gives
        // 58, so scaleW is 0.45 and scaleH about 0.446.
        int perferHeight = perferWidth * logo.getHeight() / logo.getWidth();

        float scaleW = (float)perferWidth / (float)logo.getWidth();
        float scaleH = (float)perferHeight / (float)logo.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);    //放大缩小

        Bitmap bitmap = Bitmap.createBitmap(logo, 0, 0,
                logo.getWidth(), logo.getHeight(), matrix, true);

        // a logo already 180 wide comes back as itself and is sent, not recycled
        if (bitmap != logo && !logo.isRecycled()) {
            logo.recycle();
        }

        // The receiver takes the scaled bitmap from obj, under the same code used for the empty
        // failure message.
        Message msg = Message.obtain(null, 20180126);
        msg.obj = bitmap;
        handler.sendMessage(msg);
    }
}
