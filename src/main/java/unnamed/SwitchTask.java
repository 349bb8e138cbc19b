/*
 * Runs one of many unrelated actions on a single stored argument, chosen by kind. Most branches
 * cast the argument and delegate in one call. Case 7 decodes a still image from an ImageInput: a
 * bounds-only pass, an optional EXIF orientation read, a choice of config and scaling, the full
 * decode, then a redraw for rotation or mirroring. Case 17 decodes an animated GIF into an
 * AnimatedGifDrawable. Any throwable from any branch, checked or not, leaves invoke() unwrapped
 * through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.compose.ui.util.MathHelpersKt;

import com.selritix.CustomDriver;
import com.selritix.GameInfo;
import com.selritix.core.Ps1Playlist;
import com.selritix.core.Ps1SafAccess;
import com.selritix.runtime.MainActivityRuntime;
import com.selritix.ui.achievements.AchievementsScreenKt;
import com.selritix.ui.achievements.AchievementsUiState;
import com.selritix.ui.bios.BiosManagerScreenKt;
import com.selritix.ui.bios.BiosManagerViewModel;
import com.selritix.ui.common.DriverManagerSectionKt;
import com.selritix.ui.emulation.EmulationMenuScreenKt;
import com.selritix.ui.news.NewsScreenKt;
import com.selritix.ui.news.NewsViewModel;
import com.selritix.ui.settings.AppTabKt;
import com.selritix.ui.settings.InfoTabKt;
import com.selritix.ui.settings.PadTabKt;
import com.selritix.ui.theme.ThemeMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import java.util.Map;

/**
 * One Function0 type whose invoke() runs a different action for each kind. arg must already be
 * the type that case casts it to, or a ClassCastException is raised. Any kind outside 0 to 28
 * takes the default branch, which casts arg to String.
 */
public final class SwitchTask implements Function0 {
    /**
     * Fixed at construction, so each instance always runs the same branch on the same arg.
     */
    public final int kind;
    public final Object arg;

    public SwitchTask(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    /**
     * Returns the branch's result, which is Unit for the side-effect-only cases 1, 14 and 25.
     */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The catch-all exists so that the checked exceptions rethrown by case 7 can leave a
        // Function0 invoke(), which declares none.
        try {
            Object unit = Unit.INSTANCE;
            Object obj = this.arg;
            // Only cases 7 and 17 assign this. It starts as null and is returned as is if no
            // assignment happens.
            DecodedImage decodeResult = null;
            switch (this.kind) {
                case 0:
                    final AchievementsUiState ui = (AchievementsUiState) obj;
                    return AchievementsScreenKt.achievementsContent(ui);
                case 1:
                    final StopTarget target = (StopTarget) obj;
                    ExecutorHelper.stop(target);
                    return unit;
                case 2:
                    final ValueSupplier supplier = (ValueSupplier) obj;
                    return supplier.supply();
                case 3:
                    final Object[] array = (Object[]) obj;
                    return new ActionHolder(array);
                case 4:
                    final SnapshotOwner snapshotOwner = (SnapshotOwner) obj;
                    return snapshotOwner.snapshot.getValue();
                case 5:
                    return (ValueWrapper) obj;
                case 6:
                    final BiosManagerViewModel viewModel = (BiosManagerViewModel) obj;
                    return BiosManagerScreenKt.useGlobalBios(viewModel);
                case 7: {
                    final BitmapDecodeRequest request = (BitmapDecodeRequest) obj;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    RequestOptions requestOptions = request.requestOptions;
                    ImageInput source = request.source;
                    // Every read in the decode passes goes through this wrapper, and its exception
                    // field is checked and rethrown after the bounds pass, after the EXIF step and
                    // after the final decode.
                    ExceptionTrackingSource exceptionTrackingSource = new ExceptionTrackingSource(source.buffer());
                    PeekingSource peekingSource = new PeekingSource(exceptionTrackingSource);
                    // With inJustDecodeBounds set, BitmapFactory fills outWidth, outHeight,
                    // outMimeType and outConfig without allocating pixels. This pass reads through
                    // a fresh PeekingSource over a RewindSource over peekingSource, while the
                    // final decode reads peekingSource itself.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new InputStreamAdapter(new PeekingSource(new RewindSource(peekingSource)), 1), null, options);
                    Exception e = exceptionTrackingSource.exception;
                    if (e != null) {
                        throw e;
                    }
                    options.inJustDecodeBounds = false;
                    String outMimeType = options.outMimeType;
                    // Ordinal 0 skips EXIF. Ordinal 1 reads EXIF only when the MIME type is in
                    // ExifMimeTypes.SUPPORTED. Ordinal 2 always reads it. Any other ordinal goes
                    // to Holder.unreachable and returns null.
                    int modeOrdinal = request.mode.ordinal();
                    ExifResult exifResult;
                    // The EXIF orientation is read only when the mode and MIME type call for it
                    readExif:
                    {
                        if (modeOrdinal != 0) {
                            if (modeOrdinal != 1) {
                                if (modeOrdinal != 2) {
                                    Holder.unreachable();
                                    return null;
                                }
                            } else if (outMimeType == null || !ExifMimeTypes.SUPPORTED.contains(outMimeType)) {
                                exifResult = ExifResult.NONE;
                                break readExif;
                            }
                            ExifReader exifReader = new ExifReader(new ExifInputStream(new InputStreamAdapter(new PeekingSource(new RewindSource(peekingSource)), 1)));
                            ExifAttributeValue orientation = exifReader.getAttribute(ExifInterface.TAG_ORIENTATION);
                            int orientationValue;
                            if (orientation != null) {
                                try {
                                    orientationValue = orientation.getIntValue(exifReader.byteOrder);
                                } catch (NumberFormatException ignored) {
                                    // A value that cannot be read as an int is treated as 1,
                                    // meaning no rotation and no mirroring.
                                    orientationValue = 1;
                                }
                            } else {
                                orientationValue = 1;
                            }
                            // EXIF orientations 2, 4, 5 and 7 are the mirrored ones.
                            boolean mirrored = orientationValue == 2 || orientationValue == 7 || orientationValue == 4 || orientationValue == 5;
                            ExifAttributeValue rotationAttribute = exifReader.getAttribute(ExifInterface.TAG_ORIENTATION);
                            int rotationValue;
                            if (rotationAttribute != null) {
                                try {
                                    rotationValue = rotationAttribute.getIntValue(exifReader.byteOrder);
                                } catch (NumberFormatException ignored) {
                                    rotationValue = 1;
                                }
                            } else {
                                rotationValue = 1;
                            }
                            int degrees;
                            // Maps orientation to clockwise degrees: 3 and 4 give 180, 5 and 8
                            // give 270, 6 and 7 give 90, anything else gives 0. For example, 7
                            // yields flipped true with 90 degrees, and 6 yields 90 with no flip.
                            switch (rotationValue) {
                                case 3:
                                case 4:
                                    degrees = 180;
                                    break;
                                case 5:
                                case 8:
                                    degrees = 270;
                                    break;
                                case 6:
                                case 7:
                                    degrees = 90;
                                    break;
                                default:
                                    degrees = 0;
                                    break;
                            }
                            exifResult = new ExifResult(degrees, mirrored);
                        } else {
                            exifResult = ExifResult.NONE;
                        }
                    }
                    int rotation = exifResult.rotation;
                    boolean flipped = exifResult.flipped;
                    Exception e2 = exceptionTrackingSource.exception;
                    if (e2 != null) {
                        throw e2;
                    }
                    options.inMutable = false;
                    ColorSpace colorSpace = requestOptions.colorSpace;
                    Context context = requestOptions.context;
                    ImageSize imageSize = requestOptions.size;
                    if (colorSpace != null) {
                        options.inPreferredColorSpace = colorSpace;
                    }
                    options.inPremultiplied = requestOptions.premultiplied;
                    Bitmap.Config config = requestOptions.config;
                    // Any flip or rotation means the decoded bitmap is later drawn through a
                    // Canvas into a new bitmap. A missing or HARDWARE config is therefore replaced
                    // with ARGB_8888.
                    if (flipped || rotation > 0) {
                        if (config == null || config == Bitmap.Config.HARDWARE) {
                            config = Bitmap.Config.ARGB_8888;
                        }
                    }
                    // RGB_565 is used only when the request allows it, the config is ARGB_8888 and
                    // the bounds pass reported image/jpeg.
                    if (requestOptions.allowRgb565 && config == Bitmap.Config.ARGB_8888 && Intrinsics.areEqual(options.outMimeType, "image/jpeg")) {
                        config = Bitmap.Config.RGB_565;
                    }
                    Bitmap.Config config2 = options.outConfig;
                    Bitmap.Config config3 = Bitmap.Config.RGBA_F16;
                    // A source whose bounds pass reported RGBA_F16 keeps that depth unless
                    // HARDWARE was requested.
                    if (config2 == config3 && config != Bitmap.Config.HARDWARE) {
                        config = config3;
                    }
                    options.inPreferredConfig = config;
                    SourceMetadata metadata = source.metadata();
                    // For ORIGINAL size with density metadata, scaling follows the density ratio.
                    // A 160 dpi source shown on a 480 dpi display gets inDensity 160 and
                    // inTargetDensity 480, so it is enlarged three times.
                    if ((metadata instanceof DensityDimension) && Intrinsics.areEqual(imageSize, ImageSize.ORIGINAL)) {
                        options.inSampleSize = 1;
                        options.inScaled = true;
                        options.inDensity = ((DensityDimension) metadata).density;
                        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                    } else {
                        int i2 = options.outWidth;
                        // When the bounds pass gave no usable size, the image is decoded at full
                        // size with no scaling.
                        if (i2 <= 0 || options.outHeight <= 0) {
                            options.inSampleSize = 1;
                            options.inScaled = false;
                        } else {
                            // For 90 and 270 degrees the source width and height are swapped, so
                            // they compare with the target in the orientation the image will
                            // finally have.
                            if (rotation == 90 || rotation == 270) {
                                i2 = options.outHeight;
                            }
                            int i3 = options.outHeight;
                            if (rotation == 90 || rotation == 270) {
                                i3 = options.outWidth;
                            }
                            ScaleMode scale = requestOptions.scale;
                            ImageSize imageSize2 = ImageSize.ORIGINAL;
                            int resolve = Intrinsics.areEqual(imageSize, imageSize2) ? i2 : Dimens.resolve(imageSize.width, scale);
                            int resolve2 = Intrinsics.areEqual(imageSize, imageSize2) ? i3 : Dimens.resolve(imageSize.height, scale);
                            // Each axis ratio is rounded down to a power of two. For a 4000x3000
                            // source and a 1000x1000 target, 4000/1000 = 4 gives 4, and 3000/1000
                            // = 3 gives 2. Scale ordinal 0 takes the smaller (2) and ordinal 1 the
                            // larger (4).
                            int highestOneBit = Integer.highestOneBit(i2 / resolve);
                            int highestOneBit2 = Integer.highestOneBit(i3 / resolve2);
                            int i4 = scale.ordinal();
                            if (i4 == 0) {
                                highestOneBit = Math.min(highestOneBit, highestOneBit2);
                            } else if (i4 != 1) {
                                Holder.unreachable();
                                return null;
                            } else {
                                highestOneBit = Math.max(highestOneBit, highestOneBit2);
                            }
                            // A target larger than the source gives a ratio of 0, and
                            // highestOneBit(0) is 0, so the sample size is raised to 1.
                            if (highestOneBit < 1) {
                                highestOneBit = 1;
                            }
                            options.inSampleSize = highestOneBit;
                            // This is the scale still needed after subsampling. With sample 2 the
                            // example source becomes 2000x1500, giving 1000/2000 = 0.5 and
                            // 1000/1500 ≈ 0.667. Ordinal 0 keeps the larger value, ordinal 1 the
                            // smaller.
                            double d = highestOneBit;
                            double d2 = resolve / (i2 / d);
                            double d3 = resolve2 / (i3 / d);
                            int i5 = scale.ordinal();
                            if (i5 == 0) {
                                d2 = Math.max(d2, d3);
                            } else if (i5 != 1) {
                                Holder.unreachable();
                                return null;
                            } else {
                                d2 = Math.min(d2, d3);
                            }
                            // With allowInexactSize the image is never enlarged past its sampled
                            // size. Reductions still apply.
                            if (requestOptions.allowInexactSize && d2 > 1.0d) {
                                d2 = 1.0d;
                            }
                            boolean z2 = d2 == 1.0d;
                            options.inScaled = !z2;
                            // BitmapFactory scales by inTargetDensity / inDensity, so the factor
                            // is written as a ratio with Integer.MAX_VALUE on one side to keep
                            // precision. For 0.5: inDensity = MAX_VALUE and inTargetDensity =
                            // round(2147483647 × 0.5) = 1073741824. For 2.0 the roles swap.
                            if (!z2) {
                                if (d2 > 1.0d) {
                                    options.inDensity = MathKt.roundToInt(2.147483647E9d / d2);
                                    options.inTargetDensity = Integer.MAX_VALUE;
                                } else {
                                    options.inDensity = Integer.MAX_VALUE;
                                    options.inTargetDensity = MathKt.roundToInt(2.147483647E9d * d2);
                                }
                            }
                        }
                    }
                    Bitmap decodeStream;
                    try {
                        // A throw during the decode closes peekingSource through closeFinally and
                        // is then rethrown. On success the source is closed right after.
                        decodeStream = BitmapFactory.decodeStream(new InputStreamAdapter(peekingSource, 1), null, options);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            MathUtils.closeFinally(peekingSource, th);
                        }
                    }
                    peekingSource.close();
                    Exception e3 = exceptionTrackingSource.exception;
                    if (e3 != null) {
                        throw e3;
                    }
                    if (decodeStream != null) {
                        // Marks the result with the display's density, so it is not rescaled again
                        // when drawn.
                        decodeStream.setDensity(context.getResources().getDisplayMetrics().densityDpi);
                        if (flipped || rotation > 0) {
                            // Mirroring and then rotation are both done about the bitmap's center.
                            // The mapped bounds are then shifted back to the origin. A 200x100
                            // bitmap rotated 90 maps to left 50 and top -50, so it is translated
                            // by (-50, 50) and lands in 0..100 by 0..200.
                            Matrix matrix = new Matrix();
                            float width = decodeStream.getWidth() / 2.0f;
                            float height = decodeStream.getHeight() / 2.0f;
                            if (flipped) {
                                matrix.postScale(-1.0f, 1.0f, width, height);
                            }
                            if (rotation > 0) {
                                matrix.postRotate(rotation, width, height);
                            }
                            float width2 = decodeStream.getWidth();
                            float height2 = decodeStream.getHeight();
                            RectF rectF = new RectF(0.0f, 0.0f, width2, height2);
                            matrix.mapRect(rectF);
                            float f = rectF.left;
                            if (f != 0.0f || rectF.top != 0.0f) {
                                matrix.postTranslate(-f, -rectF.top);
                            }
                            Bitmap bitmap;
                            // For 90 and 270 the target swaps width and height. A null source
                            // config falls back to ARGB_8888.
                            if (rotation == 90 || rotation == 270) {
                                int height3 = decodeStream.getHeight();
                                int width3 = decodeStream.getWidth();
                                Bitmap.Config config4 = decodeStream.getConfig();
                                if (config4 == null) {
                                    config4 = Bitmap.Config.ARGB_8888;
                                }
                                bitmap = Bitmap.createBitmap(height3, width3, config4);
                            } else {
                                int width4 = decodeStream.getWidth();
                                int height4 = decodeStream.getHeight();
                                Bitmap.Config config5 = decodeStream.getConfig();
                                if (config5 == null) {
                                    config5 = Bitmap.Config.ARGB_8888;
                                }
                                bitmap = Bitmap.createBitmap(width4, height4, config5);
                            }
                            new Canvas(bitmap).drawBitmap(decodeStream, matrix, BitmapPaints.DEFAULT);
                            // The unrotated bitmap is recycled once its pixels are drawn, and the
                            // rotated copy replaces it.
                            decodeStream.recycle();
                            decodeStream = bitmap;
                        }
                        Resources resources = context.getResources();
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, decodeStream);
                        // The flag is true when subsampling or density scaling changed the size
                        // from the source's.
                        decodeResult = new DecodedImage(bitmapDrawable, options.inSampleSize > 1 || options.inScaled);
                    } else {
                        // BitmapFactory signals undecodable data with null rather than an
                        // exception. That case is passed to Holder.fail.
                        Holder.fail("BitmapFactory returned a null bitmap. Often this means BitmapFactory could not decode the image data read from the input source (e.g. network, disk, or memory) as it's not encoded as a valid image format.");
                    }
                    return decodeResult;
                }
                case 8:
                    return (HeldValue) obj;
                case 9:
                    return ((Iterable) obj).iterator();
                case 10:
                    final ClickTarget clickTarget = (ClickTarget) obj;
                    // The click runs only when a handler is set, yet the branch returns TRUE
                    // either way.
                    Function0 onClick = clickTarget.onClick;
                    if (onClick != null) {
                        onClick.invoke();
                    }
                    return Boolean.TRUE;
                case 11:
                    return AppTabKt.selectTheme((ThemeMode) obj);
                case 12:
                    return ((ValueProvider) obj).get();
                case 13:
                    final OffsetBase offsetBase = (OffsetBase) obj;
                    return new OffsetValue(offsetBase, 0.0f);
                case 14:
                    final CloseableHandle handle = (CloseableHandle) obj;
                    handle.close();
                    return unit;
                case 15:
                    return DriverManagerSectionKt.driverItem((CustomDriver.InstalledDriver) obj);
                case 16:
                    return EmulationMenuScreenKt.onSessionDiscSelect((Ps1Playlist.Disc) obj);
                case 17: {
                    final GifDecodeRequest gifRequest = (GifDecodeRequest) obj;
                    ImageInput source2 = gifRequest.source;
                    RequestOptions requestOptions2 = gifRequest.requestOptions;
                    // Movie.decodeStream reads the whole input. The source is closed after a
                    // successful decode, and through closeFinally when the decode throws.
                    PeekingSource peekingSource2 = new PeekingSource(new SourceReader(source2.buffer()));
                    Movie decodeStream2;
                    try {
                        decodeStream2 = Movie.decodeStream(peekingSource2.inputStream());
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            MathUtils.closeFinally(peekingSource2, th);
                        }
                    }
                    peekingSource2.close();
                    // A null movie or one with zero width or height is reported through
                    // Holder.fail.
                    if (decodeStream2 != null && decodeStream2.width() > 0 && decodeStream2.height() > 0) {
                        // RGB_565 is chosen only when allowed and the movie is opaque; otherwise
                        // the requested config is used. HARDWARE is replaced by ARGB_8888.
                        Bitmap.Config config6 = requestOptions2.allowRgb565 && decodeStream2.isOpaque() ? Bitmap.Config.RGB_565 : requestOptions2.config;
                        if (config6 == Bitmap.Config.HARDWARE) {
                            config6 = Bitmap.Config.ARGB_8888;
                        }
                        ScaleMode scale2 = requestOptions2.scale;
                        DecodeParameters parameters = requestOptions2.parameters;
                        AnimatedGifDrawable animatedGifDrawable = new AnimatedGifDrawable(decodeStream2, config6, scale2);
                        Map map = parameters.extras;
                        // The drawable is set up only when none of the four extras keys is
                        // present. It then repeats with count -1, has no transformation, is not
                        // started and is invalidated. Any present key goes to
                        // GifSupport.unsupported instead.
                        if (map.get("coil#repeat_count") == null) {
                            animatedGifDrawable.repeatCount = -1;
                            if (map.get("coil#animation_start_callback") == null) {
                                if (map.get("coil#animation_end_callback") == null) {
                                    if (map.get("coil#animated_transformation") == null) {
                                        animatedGifDrawable.transformation = null;
                                        animatedGifDrawable.transformationMode = OpacityMode.UNCHANGED;
                                        animatedGifDrawable.started = false;
                                        animatedGifDrawable.invalidateSelf();
                                        decodeResult = new DecodedImage(animatedGifDrawable, false);
                                    } else {
                                        GifSupport.unsupported();
                                    }
                                } else {
                                    GifSupport.unsupported();
                                }
                            } else {
                                GifSupport.unsupported();
                            }
                        } else {
                            GifSupport.unsupported();
                        }
                    } else {
                        Holder.fail("Failed to decode GIF.");
                    }
                    return decodeResult;
                }
                case 18:
                    return ResultMapper.wrap(((TargetHolder) obj).getTarget());
                case 19:
                    return InfoTabKt.gameSummary((GameInfo) obj);
                case 20:
                    final ViewContextHolder viewContextHolder = (ViewContextHolder) obj;
                    Object systemService = viewContextHolder.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getClass dereferences the service, so a null result fails with
                    // NullPointerException before the cast.
                    systemService.getClass();
                    return (InputMethodManager) systemService;
                case 21:
                    final ReflectiveWrapper reflectiveWrapper = (ReflectiveWrapper) obj;
                    Object element = reflectiveWrapper.kind;
                    JavaDeclarationSource declarationSource = element instanceof JavaDeclarationSource ? (JavaDeclarationSource) element : null;
                    // Yields null when the wrapped element is not a JavaDeclarationSource.
                    return declarationSource != null ? declarationSource.findJavaDeclaration() : null;
                case 22:
                    return ((ResultHolder) obj).current().value;
                case 23:
                    final ViewHolderSource viewHolderSource = (ViewHolderSource) obj;
                    return new BaseInputConnection(viewHolderSource.view, false);
                case 24:
                    return MainActivityRuntime.Companion.resolveSession((Ps1SafAccess.Session) obj);
                case 25:
                    final ActionOwner actionOwner = (ActionOwner) obj;
                    actionOwner.action.invoke();
                    return unit;
                case 26:
                    final NewsViewModel newsViewModel = (NewsViewModel) obj;
                    return NewsScreenKt.reloadNews(newsViewModel);
                case 27:
                    return new ScrollSourceState((ScrollSource) obj);
                case 28:
                    final ConfigProvider configProvider = (ConfigProvider) obj;
                    // Interpolates linearly from 24 at fontScale 0 to 16 at fontScale 1. A scale
                    // of 0.5 gives 20, and scales above 1 go below 16.
                    return new FontSizeValue(MathHelpersKt.lerp(24.0f, 16.0f, configProvider.fontScale()));
                default:
                    // Any kind outside 0 to 28 ends here, so arg must be a String for those kinds.
                    return PadTabKt.padTabTextAction((String) obj);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring checked exceptions
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not, is thrown
        // unchanged. The RuntimeException return type only lets callers write throw at the call
        // site.
        throw (T) thrown;
    }
}
