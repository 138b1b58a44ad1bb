/*
 * Static helpers convert, crop, tint, scale and rotate Android bitmaps, and fetch one from a URL.
 * Images move between methods as Bitmap objects or as JPEG byte arrays, and no state is kept
 * between calls. processIcon, processBackground and toProfileBitmap recycle the bitmap they are
 * given and return a new one, so callers must switch to the result. The resize and rotate methods
 * do not recycle their source. The one-line methods at the end only forward to these.
 */
package com.quavolio.evsato.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {

    /**
     * Encodes as JPEG at quality 100. JPEG has no alpha channel, so transparent areas, such as the
     * corners left by toProfileBitmap, are not kept in the bytes.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream) ;
        byte[] byteArray = stream.toByteArray() ;
        return byteArray;
    }

    /**
     * Decodes the whole array. BitmapFactory returns null when the bytes are not a decodable
     * image, and a null array fails when its length is read.
     */
    public static Bitmap bytesToBitmap(byte[] byteArray){
        return BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length ) ;
    }



    /**
     * 주어진 조건에 맞는 Bitmap의 Sample Size를 구한다.
     * @param options        Bitmap의 실제 가로,세로 크기와 Mime을 가진 Option
     * @param reqWidthSize   필요한 가로 사이즈
     * @param reqHeightSize  필요한 세로 사이즈
     * @return
     */

    public static int calculateSampleSize(
            BitmapFactory.Options options, int reqWidthSize, int reqHeightSize ){

        // Reads outWidth and outHeight, so options must already hold the source size, as after a
        // bounds-only decode. The result is always a power of two.
        int inSampleSize = 1 ;
        int srcHeight   = options.outHeight;
        int srcWidth    = options.outWidth;

        // 원본 이미지가 필요한 이미지 사이즈보다 큰 경우만 스케일을 계산한다.
        if( ( srcHeight > reqHeightSize ) || ( srcWidth > reqWidthSize )){
            // Doubling stops once the next step would bring either halved side below the request,
            // so the decoded image stays at least as large as requested. Example: 4000x3000 with a
            // 1000x1000 request gives halves 2000 and 1500. Size 1 passes and becomes 2; at size 2
            // the height gives 750 < 1000, so 2 is returned and the decode is 2000x1500.
            int halfHeight = srcHeight / 2;
            int halfWidth  = srcWidth  / 2;
            // inSampleSize가 2배씩 증가할 때 50% 이상 작아지지 않는다면 해당 inSampleSize를 적용한다.

            while(( halfHeight / inSampleSize ) >= reqHeightSize
                    && ( halfWidth / inSampleSize ) >= reqWidthSize ){
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns a copy of the same size, tinted by the SRC_ATOP color filter, which changes color
     * but keeps each pixel's alpha. Null input yields null.
     */
    public static Bitmap processIcon(Bitmap bitmap){
        if( bitmap == null ){
            return null ;
        }

        int dw = bitmap.getWidth();
        int dh = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap( dw, dh, Bitmap.Config.ARGB_8888 ) ;
        Canvas canvas = new Canvas( output ) ;

        final Rect rect = new Rect( 0, 0, dw, dh ) ;
        final RectF rectF = new RectF( rect ) ;
        final Paint paint = new Paint() ;

        canvas.drawARGB( 0, 0, 0, 0 ) ;
        // This rectangle covers the whole canvas and is drawn before SRC_IN is set, so it is the
        // destination that SRC_IN keeps the bitmap within; here that means the full image is kept.
        canvas.drawRect(rectF, paint );
        paint.setColorFilter( new PorterDuffColorFilter( Color.parseColor("#5F000000"), PorterDuff.Mode.SRC_ATOP) ); // 포터더프모드
        paint.setAntiAlias( true ) ;

        paint.setColor( Color.GRAY ) ;
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );

        canvas.drawBitmap( bitmap, 0, 0, paint ) ;
        // Recycling comes after the draw; from here the caller's bitmap can no longer be used.
        bitmap.recycle() ;
        return output ;
    }


    /**
     * 이미지를 원형으로 반환하는 메소드
     * @param bitmap 원본 bitmap 객체
     * @return
     */
    public static Bitmap processBackground(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // 이미지의 크기를 구한다.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The square side is the shorter dimension. For 400x300 it is 300, and the crop below
        // starts at x = (400-300)/2 = 50, y = 0.
        int srcSize;

        if( width < height ){
            srcSize = width;
        }else{
            srcSize = height;
        }

        // 원본 이미지 중앙을 중심으로 하는 정사각형 영역을 구한다.
        Bitmap srcBitmap = Bitmap.createBitmap(bitmap, (width-srcSize)/2, (height-srcSize)/2, srcSize, srcSize);

        Bitmap output = Bitmap.createBitmap(srcSize, srcSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, srcSize, srcSize);
        final RectF rectF = new RectF(rect);

        final Paint paint = new Paint();

        // A stronger tint than processIcon's, limited to the circle by SRC_IN below.
        paint.setColorFilter( new PorterDuffColorFilter( Color.parseColor("#80000000"), PorterDuff.Mode.SRC_ATOP) ); // 포터더프모드
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        canvas.drawARGB(0, 0, 0, 0);
        // The oval is drawn before SRC_IN is set, so it acts as the mask: the bitmap is kept only
        // inside the circle, and the corners stay transparent.
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        // The caller's bitmap is recycled, so only the returned circle may be used.
        bitmap.recycle();
        return output;
    }
    /**
     * 이미지를 원형으로 반환하는 메소드 (필터 X)
     * @param bitmap 원본 bitmap 객체
     * @return
     */
    public static Bitmap toProfileBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // 이미지의 크기를 구한다.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Uses the same centered square crop and circular mask as processBackground, but with no
        // color filter.
        int srcSize;

        if( width < height ){
            srcSize = width;
        }else{
            srcSize = height;
        }

        // 원본 이미지 중앙을 중심으로 하는 정사각형 영역을 구한다.
        Bitmap srcBitmap = Bitmap.createBitmap(bitmap, (width-srcSize)/2, (height-srcSize)/2, srcSize, srcSize);

        Bitmap output = Bitmap.createBitmap(srcSize, srcSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, srcSize, srcSize);
        final RectF rectF = new RectF(rect);

        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        bitmap.recycle();
        return output;
    }

    public static Bitmap getUrlToBitmap(String strURL) {

        // Returns null for an empty string or the text "null". It also returns null, printing the
        // stack trace, when the URL is malformed, the connection fails or the stream does not
        // decode. A null argument fails at equals, and the catch turns that into null as well.
        Bitmap bmp = null ;

        try{
            if( strURL.equals("") || strURL.equals("null") ){
                return bmp ;
            }

            // Opens a blocking network connection; on Android this must run off the main thread.
            URL url = new URL(strURL);
            URLConnection conn = url.openConnection();
            conn.connect();

            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            bmp = BitmapFactory.decodeStream(bis);

        }catch(Exception e){
            e.printStackTrace();
        }


        return bmp;
    }

    public static Bitmap resizeBitmapImage(Bitmap source, int maxResolution) {

        if(source == null ){
            return null ;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth = width;
        int newHeight = height;
        float rate = 0.0f;

        // Scales so the longer side becomes maxResolution and keeps the aspect ratio; images
        // already within the limit keep their size. Example: 4000x3000 with 1000 gives rate 0.25,
        // width 1000 and height 750. A square image takes the else branch and is scaled by its
        // height.
        if (width > height) {
            if (maxResolution < width) {
                rate = maxResolution / (float) width;
                newHeight = (int) (height * rate);
                newWidth = maxResolution;
            }
        } else {
            if (maxResolution < height) {
                rate = maxResolution / (float) height;
                newWidth = (int) (width * rate);
                newHeight = maxResolution;
            }
        }
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }


    /**
     * Computes the same size as resizeBitmapImage and returns the same result.
     */
    public static Bitmap resizeBitmapImageFn(Bitmap source, int maxResolution) {

        if(source == null ){
            return null ;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth = width;
        int newHeight = height;
        float rate = 0.0f;

        if (width > height) {
            if (maxResolution < width) {
                rate = maxResolution / (float) width;
                newHeight = (int) (height * rate);
                newWidth = maxResolution;
            }
        } else {
            if (maxResolution < height) {
                rate = maxResolution / (float) height;
                newWidth = (int) (width * rate);
                newHeight = maxResolution;
            }
        }
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    /**
     * 이미지 회전 처리
     * @param source : 회전시킬 비트맵 객체
     * @param angle : 각도
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle){
        if(source == null ){
            return null ;
        }

        // Rotates about the origin. createBitmap places the rotated bounds at zero, so 90 or 270
        // degrees swap width and height. The last argument smooths the pixels at other angles.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source,
                0, 0, source.getWidth(), source.getHeight(),
                matrix,
                true);

    }

    /**
     * EXIF 정보를 이용하여 이미지 사진 방향 처리
     * @param exifOrientation 이미지 회전 정보 값
     * @return
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        // Only the three plain rotations map to degrees. Normal, undefined and the flipped or
        // transposed orientations all give 0. The result is meant for rotateBitmap.
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * toByteArray and toBytes both return JPEG bytes through bitmapToBytes.
     */
    public static byte[] toByteArray(Bitmap bitmap) { return bitmapToBytes(bitmap); }
    public static byte[] toBytes(Bitmap bitmap) { return bitmapToBytes(bitmap); }
    public static Bitmap rotate(Bitmap source, float angle) { return rotateBitmap(source, angle); }
    /**
     * fitProfileBitmap, prepareForDisplay, scaleBitmap and toBackgroundBitmap all return the
     * untinted circular crop from toProfileBitmap and recycle their input.
     */
    public static Bitmap fitProfileBitmap(Bitmap bitmap) { return toProfileBitmap(bitmap); }
    public static Bitmap prepareForDisplay(Bitmap bitmap) { return toProfileBitmap(bitmap); }
    public static Bitmap scaleBitmap(Bitmap bitmap) { return toProfileBitmap(bitmap); }
    public static Bitmap toBackgroundBitmap(Bitmap bitmap) { return toProfileBitmap(bitmap); }
    /**
     * Forwards to processIcon, so the result is tinted and the input is recycled.
     */
    public static Bitmap convertLogo(Bitmap bitmap) { return processIcon(bitmap); }
}
