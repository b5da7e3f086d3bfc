/*
 * Turns camera or picked images into upload-ready JPEG bytes and checks image and file limits. For
 * camera capture, prepareForUpload crops the centre to the document's aspect ratio and compress
 * then caps width at 2500 and height at 3000 before searching JPEG quality for a 300 KB target.
 * For raw image bytes, processForUpload decodes them, applies the EXIF orientation, caps the size
 * and re-encodes at quality 80; compressForFileUpload instead scales the longer side to 1200.
 * Intermediate bitmaps these methods create are recycled, and most failures are logged and fall
 * back to the input, or to null where the result is nullable.
 */
package me.didit.sdk.features.document.camera;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import kotlin.ranges.RangesKt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import me.didit.sdk.core.utils.SdkLogger;
import me.didit.sdk.models.DocumentType;

import android.media.ExifInterface;

/**
 * Handles image processing for document capture:
 * - EXIF orientation correction
 * - Cropping to the document's aspect ratio
 * - JPEG compression targeting 300KB
 * - Validation (dimensions, file size)
 * - Matrix-based rotation for upload images
 */
public final class ImageProcessor {
    public static final ImageProcessor INSTANCE = new ImageProcessor();
    private static final int FILE_UPLOAD_JPEG_QUALITY = 80;
    private static final int MAX_FILE_UPLOAD_DIMENSION = 1200;
    /**
     * 10 × 1024 × 1024 bytes; the two proof-of-address limits below are 6 and 15 times 1024 ×
     * 1024.
     */
    public static final int MAX_FILE_SIZE_BYTES = 10485760;
    public static final int MAX_POA_IMAGE_SIZE_BYTES = 6291456;
    public static final int MAX_POA_PDF_SIZE_BYTES = 15728640;
    private static final int MAX_UPLOAD_HEIGHT = 3000;
    private static final int MAX_UPLOAD_WIDTH = 2500;
    private static final int MIN_DIMENSION = 300;
    private static final int MIN_RESIZE_DIMENSION = 400;
    private static final int UPLOAD_TARGET_SIZE_KB = 300;

    /**
     * Aspect ratio for ID document card (ISO/IEC 7810 ID-1: 85.6mm x 53.98mm)
     */
    public static final float ID_CARD_ASPECT_RATIO = 1.586f;

    /**
     * Aspect ratio for Passport/TD3 document (125mm x 88mm)
     */
    public static final float PASSPORT_ASPECT_RATIO = 1.42f;

    private ImageProcessor() {
    }

    /**
     * Only PASSPORT gets the passport ratio; every other document type falls back to the ID-card
     * ratio.
     */
    public static final float aspectRatio(DocumentType documentType) {
        Intrinsics.checkNotNullParameter(documentType, "documentType");
        switch (documentType) {
            case PASSPORT:
                return PASSPORT_ASPECT_RATIO;
            default:
                return ID_CARD_ASPECT_RATIO;
        }
    }

    /**
     * Crop the centre of the image to the document's aspect ratio: full width in portrait,
     * 80% of the height in landscape.
     */
    public static final Bitmap cropToDocumentFrame(Bitmap image, float aspectRatio) {
        Intrinsics.checkNotNullParameter(image, "image");
        float width = image.getWidth();
        float height = image.getHeight();
        float frameHeight;
        float frameWidth;
        // Example at ratio 1.586: a 1000×2000 portrait image gives a 1000×630 crop starting at top
        // 684, and a 2000×1000 landscape one gives 1268×800 at left 365, top 100.
        if (height > width) {
            frameHeight = width / aspectRatio;
            frameWidth = width;
        } else {
            frameHeight = height * 0.8f;
            frameWidth = aspectRatio * frameHeight;
        }
        // When the frame is wider than the image (landscape 1000×1000 wants width 1268), left
        // clamps to 0 and the crop width to 1000, so the aspect ratio is not kept in that case.
        int left = RangesKt.coerceAtLeast((int) ((width - frameWidth) / 2.0f), 0);
        int top = RangesKt.coerceAtLeast((int) ((height - frameHeight) / 2.0f), 0);
        int cropWidth = Math.min((int) frameWidth, image.getWidth() - left);
        int cropHeight = Math.min((int) frameHeight, image.getHeight() - top);
        Bitmap cropped = null;
        try {
            cropped = Bitmap.createBitmap(image, left, top, cropWidth, cropHeight);
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] cropToDocumentFrame failed: " + e.getMessage());
            }
        }
        // A failed crop returns the original bitmap, so callers compare by identity before
        // recycling.
        if (cropped == null) {
            return image;
        }
        return cropped;
    }

    public static final byte[] compress(Bitmap image, int maxSizeKB) {
        Intrinsics.checkNotNullParameter(image, "image");
        int maxSizeBytes = maxSizeKB * 1024;
        Bitmap resized = resizeForUpload(image);
        byte[] fullQuality = compressToJpeg(resized, 100);
        // If quality 100 already fits, no search is done.
        if (fullQuality.length <= maxSizeBytes) {
            if (!Intrinsics.areEqual(resized, image) && !resized.isRecycled()) {
                resized.recycle();
            }
            return fullQuality;
        }
        byte[] result = compressToJpeg(resized, 50);
        // Binary search for the highest quality that fits: above 50 if 50 fits, otherwise below it
        int low = 50;
        int high = 100;
        // The search range is chosen from the quality-50 probe: [50,100] if it fits, [10,50] if
        // not.
        if (result.length > maxSizeBytes) {
            low = 10;
            high = 50;
        }
        // Stops once the gap is three or less; result holds the last candidate that fit, or the
        // oversized quality-50 bytes if none did. Example in [10,50] with nothing fitting: tries
        // 30, 20, 15 and 12, so quality 10 itself is never tried.
        while (high - low > 3) {
            int mid = (low + high) / 2;
            byte[] candidate = compressToJpeg(resized, mid);
            if (candidate.length > maxSizeBytes) {
                high = mid;
            } else {
                low = mid;
                result = candidate;
            }
        }
        if (!Intrinsics.areEqual(resized, image) && !resized.isRecycled()) {
            resized.recycle();
        }
        return result;
    }

    private static final Bitmap resizeForUpload(Bitmap image) {
        Bitmap widthCapped = image;
        if (image.getWidth() > MAX_UPLOAD_WIDTH) {
            // Scales to width 2500 keeping the aspect ratio; a 4000×6000 image becomes 2500×3750,
            // and the height step below then brings it to 2000×3000.
            widthCapped = createScaledBitmap(image, MAX_UPLOAD_WIDTH, (int) (MAX_UPLOAD_WIDTH * ((float) image.getHeight() / image.getWidth())));
            if (!Intrinsics.areEqual(image, image) && !image.isRecycled()) {
                image.recycle();
            }
        }
        Bitmap result = widthCapped;
        if (result.getHeight() > MAX_UPLOAD_HEIGHT) {
            result = createScaledBitmap(result, (int) (MAX_UPLOAD_HEIGHT * ((float) result.getWidth() / result.getHeight())), MAX_UPLOAD_HEIGHT);
            if (!Intrinsics.areEqual(widthCapped, image) && !widthCapped.isRecycled()) {
                widthCapped.recycle();
            }
        }
        return result;
    }

    private static final Bitmap decodeBitmapWithOrientation(byte[] imageBytes) {
        // Null only when the bytes can't be decoded as a bitmap; the EXIF reading below is
        // attempted only after a successful decode.
        Bitmap decoded = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (decoded == null) {
            return null;
        }
        try {
            int orientation = new ExifInterface(new ByteArrayInputStream(imageBytes)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            // Orientation values not listed, including normal, return the decoded bitmap as is;
            // the mirrored cases combine a rotation with a horizontal flip.
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.preScale(-1.0f, 1.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180.0f);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.preScale(1.0f, -1.0f);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.postRotate(90.0f);
                    // Transposed orientations combine a mirror with a rotation; postScale applies
                    // the flip after the rotation that was already set.
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90.0f);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.postRotate(270.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270.0f);
                    break;
                default:
                    return decoded;
            }
            // Filtering is on, so rotated or flipped pixels are smoothed; the unrotated source is
            // recycled only when a new bitmap came back.
            Bitmap oriented = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            Intrinsics.checkNotNullExpressionValue(oriented, "createBitmap(...)");
            if (!Intrinsics.areEqual(oriented, decoded) && !decoded.isRecycled()) {
                decoded.recycle();
            }
            return oriented;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] EXIF orientation correction failed: " + e.getMessage());
            }
            return decoded;
        }
    }

    private static final Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Intrinsics.checkNotNull(scaled);
            return scaled;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] createScaledBitmap failed: " + e.getMessage());
            }
            // Falls back to the unscaled input, so callers must treat the result as possibly the
            // same object.
            return bitmap;
        }
    }

    public static final byte[] prepareForUpload(Bitmap image, DocumentType documentType) {
        byte[] compressed;
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(documentType, "documentType");
        try {
            // Any exception while cropping or compressing makes this return null; callers must
            // handle a missing upload payload.
            Bitmap cropped = cropToDocumentFrame(image, aspectRatio(documentType));
            compressed = compress(cropped, UPLOAD_TARGET_SIZE_KB);
            if (compressed == null && SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] Compression failed");
            }
            // The cropped copy is freed only if cropping produced a new bitmap; the caller's image
            // is left alone.
            if (!Intrinsics.areEqual(cropped, image) && !cropped.isRecycled()) {
                cropped.recycle();
            }
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] prepareForUpload failed: " + e.getMessage());
            }
            return null;
        }
        return compressed;
    }

    public static final Bitmap resizeIfNeeded(Bitmap bitmap, int maxDimension) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        // Scales so the longer side equals maxDimension: 2400×1600 with max 1200 gives scale 0.5
        // and 1200×800; smaller images come back unchanged.
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longerSide <= maxDimension) {
            return bitmap;
        }
        float scale = (float) maxDimension / longerSide;
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Intrinsics.checkNotNull(scaled);
            return scaled;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] resizeIfNeeded failed: " + e.getMessage());
            }
            return bitmap;
        }
    }

    public static final byte[] compressToJpeg(Bitmap bitmap, int quality) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

    public static final byte[] compressForFileUpload(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        try {
            // Longer side capped at 1200 and a fixed quality 80, with no size-target search,
            // unlike compress.
            Bitmap resized = resizeIfNeeded(bitmap, MAX_FILE_UPLOAD_DIMENSION);
            byte[] jpeg = compressToJpeg(resized, FILE_UPLOAD_JPEG_QUALITY);
            if (!Intrinsics.areEqual(resized, bitmap) && !resized.isRecycled()) {
                resized.recycle();
            }
            return jpeg;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] compressForFileUpload failed: " + e.getMessage());
                return null;
            }
            return null;
        }
    }

    public static final byte[] processForUpload(byte[] imageData) {
        Intrinsics.checkNotNullParameter(imageData, "imageData");
        try {
            Bitmap decoded = decodeBitmapWithOrientation(imageData);
            // Bytes that don't decode as an image are returned untouched, so non-image data passes
            // through this method unchanged.
            if (decoded == null) {
                return imageData;
            }
            Bitmap resized = resizeForUpload(decoded);
            byte[] jpeg = compressToJpeg(resized, 80);
            if (!Intrinsics.areEqual(resized, decoded) && !resized.isRecycled()) {
                resized.recycle();
            }
            // Both the oriented decode and any resized copy are owned here, so both are recycled
            // once the JPEG bytes exist.
            if (!decoded.isRecycled()) {
                decoded.recycle();
            }
            return jpeg;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] processForUpload failed: " + e.getMessage());
                return imageData;
            }
            return imageData;
        }
    }

    public static final boolean isFileSizeValid(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        return data.length <= MAX_FILE_SIZE_BYTES;
    }

    public static final boolean isImageDimensionsValid(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        return bitmap.getWidth() >= MIN_DIMENSION && bitmap.getHeight() >= MIN_DIMENSION;
    }

    public static final Boolean isImageDimensionsValid(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, so no pixel memory is allocated.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Non-positive sizes mean the bounds could not be read, giving null (unknown) instead of
        // false.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Boolean.valueOf((width < MIN_DIMENSION || height < MIN_DIMENSION) ? false : true);
    }

    /**
     * The second value is the applied limit in units of 1024 × 1024 bytes (15 for PDF, 6 for
     * images), for use in a message to the user.
     */
    public static final Pair<Boolean, Integer> isPoaFileSizeValid(byte[] data, boolean isPdf) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (isPdf) {
            return new Pair<>(Boolean.valueOf(data.length <= MAX_POA_PDF_SIZE_BYTES), 15);
        }
        return new Pair<>(Boolean.valueOf(data.length <= MAX_POA_IMAGE_SIZE_BYTES), 6);
    }
}
