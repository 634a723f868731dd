/*
 * Runs a photo editing screen. onCreate decodes the image named by the intent's data path, caps
 * its width at the screen width, and gives it to a GPU filter view inside a square panel; frames,
 * stickers, captions, snaps and text stickers are stacked on that panel as child views. The
 * editMode field (none, text, blur or adjust) decides what the toolbar's check/save item and the
 * back key do: entering a mode shows its panel and disables the main tool buttons, and leaving the
 * mode restores them. The adjustment slider and the chosen effect both feed applyEffect, which
 * rebuilds one filter chain from every stored step. Saving renders the panel's drawing cache to a
 * JPEG, registers it with the media store and opens the next screen, while most button and list
 * taps advance a shared click counter that shows an ad when it reaches its limit.
 */
package com.IxdaZa.photoeditor.threedphoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.IxdaZa.photoeditor.threedphoto.adapter.ColorSwatchAdapter;
import com.IxdaZa.photoeditor.threedphoto.adapter.EffectAdapter;
import com.IxdaZa.photoeditor.threedphoto.adapter.FontAdapter;
import com.IxdaZa.photoeditor.threedphoto.adapter.TextColorAdapter;
import com.IxdaZa.photoeditor.threedphoto.adapter.ThumbnailAdapter;
import com.IxdaZa.photoeditor.threedphoto.ads.AdManager;
import com.IxdaZa.photoeditor.threedphoto.bitmap.BitmapLoader;
import com.IxdaZa.photoeditor.threedphoto.bitmap.BitmapScaler;
import com.IxdaZa.photoeditor.threedphoto.util.ClickCounter;
import com.IxdaZa.photoeditor.threedphoto.util.DimensionUtils;
import com.IxdaZa.photoeditor.threedphoto.util.EmptyFilter;
import com.IxdaZa.photoeditor.threedphoto.util.LayoutUtils;
import com.IxdaZa.photoeditor.threedphoto.util.TextStickerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

/**
 * Holds the editor state in fields rather than in the views. The *AdjSteps fields are the live
 * slider steps, the saved* fields are the last committed steps, and effectPath is the chosen
 * lookup effect. textColorValue, fontPath and bitmapText hold the text editor's style, and
 * fullBitmap, maskBitmap and blurredBitmap hold the blur data. Much of the control flow depends on
 * panel visibility and on Integer tags stored on alignButton and circleButton, so those tags must
 * be set before the handlers read them.
 */
public class Secure_PhotoEdit_Activity_Master_ extends BaseEditorActivity {
    /**
     * Values for editMode. Any value other than NoneMode makes the menu item a check button and
     * makes the back key leave that mode instead of opening the exit dialog.
     */
    private static final int NoneMode = 0;
    private static final int TextMode = 1;
    private static final int BlurMode = 2;
    private static final int AdjustMode = 3;
    /**
     * Links requestWritePermission with onRequestPermissionsResult; it must not clash with any
     * other request code that the base class handles.
     */
    private static final int saveRequestCode = 102;
    /**
     * Values for adjustMode, one for each slider tool, with 0 meaning no tool. Exposure and
     * temperature are neutral at step 6 of the 0..12 slider, and the other tools are neutral at 0;
     * applyEffect leaves out any tool that sits at its neutral step.
     */
    private static final int Exposure = 1;
    private static final int Contrast = 2;
    private static final int Sharpen = 3;
    private static final int highlightDimmer = 4;
    private static final int shadowDimmer = 5;
    private static final int temperature = 6;
    private static final int vignette = 7;

    private ImageView effectButton;
    private ImageView frameButton;
    private ImageView stickerButton;
    private ImageView textAppendButton;
    private boolean isCropping;
    private ImageView alignButton;
    private ImageView blurImageView;
    private ImageView contrastButton;
    private ImageView exposureButton;
    private ImageView highlightButton;
    private ImageView shadowButton;
    private ImageView sharpenButton;
    private ImageView temperatureButton;
    private ImageView vignetteButton;
    private ImageView circleButton;
    private ImageView frameDraw;
    private ImageView photoView;
    /**
     * Touch point on blurImageView. startBlurAtTouch shifts it to the top-left corner of the mask
     * region, and -1 on either axis makes it skip the blur.
     */
    private int capturePointX;
    private int capturePointY;
    private String[] assetList;
    private String[] fontFamily;
    private LinearLayout changeLayout;
    private LinearLayout controlLayout;
    AlertDialog.Builder dialogBuilder;
    /**
     * Time of the first tap in a possible double tap on a sticker; it is compared with the current
     * time while pendingTap is true.
     */
    private long lastTapTime;
    private TextView title;
    private TextView tvSliderChange;
    private NativeBannerAd adBanner;
    private int windowWidth;
    /**
     * These three values are set in setupSlider from the screen width. adjustSliderPosition uses
     * them to place the value label above the thumb.
     */
    private int sliderThumbSize;
    private int toolbarHeight;
    private int toolbarColor;
    private String toolbarTitle;
    private int toolbarWidgetColor;
    private MenuItem cropMenuItem;
    private Drawable checkIcon;
    private Drawable saveIcon;
    private RelativeLayout blurPanel;
    private RelativeLayout photoPanel;
    private RelativeLayout rlxSlider;
    private RelativeLayout textPanel;
    private RecyclerView thumbList;
    private RecyclerView textList;
    private String savedImagePath;
    private SeekBar slider;
    /**
     * Text of the last committed or loaded text sticker; the check button sets it from the preview
     * before building or updating a sticker.
     */
    private String bitmapText;
    View exitDialogView;
    AlertDialog exitDialog;
    private AutofitTextView resultText;
    /**
     * False while a BlurTask runs, which stops further touches from starting a second task;
     * onPostExecute sets it back to true.
     */
    private boolean blurReady;
    /**
     * Result of the last finished blur. It is cleared when blur mode opens, so pressing check
     * without touching leaves the GPU image unchanged.
     */
    private Bitmap blurredBitmap;
    /**
     * Source image with its width capped at the screen width. The GPU view, the blur preview and
     * BlurTask all read it, and it is never replaced by a blur result.
     */
    private Bitmap fullBitmap;
    /**
     * Square mask whose side is 2/5 of the screen width (432 px on a 1080 px screen); BlurTask
     * uses it to mark the region that stays sharp.
     */
    private Bitmap maskBitmap;
    private int sliderCenterX;
    /**
     * Set on ACTION_DOWN when the touch hit a sticker; on ACTION_UP it keeps the sticker selection
     * from being cleared.
     */
    private boolean touchdownOnText;
    /**
     * dispatchTouchEvent compares the thumbList adapter against this object, so that taps on the
     * swatch strip do not deselect the sticker being recolored.
     */
    private ColorSwatchAdapter colorAdapter;
    /**
     * Current text style in the editor. The check button copies these onto the sticker, and
     * opening a sticker for edit loads its values back here.
     */
    private String textColorValue;
    private int sliderStepWidth;
    private EditText editTextarea;
    private EffectAdapter effectAdapter;
    private String fontPath;
    private ThumbnailAdapter thumbAdapter;
    private GPUImageView gpuImageView;
    private ImageView captionButton;
    private ImageView adjustButton;
    private ImageView blurButton;
    /**
     * Live slider steps, 0..12, written when the slider is released. The saved* fields below hold
     * the committed copy that onKeyDown and the home button restore.
     */
    private int contrastAdjSteps = 0;
    private int exposureAdjSteps = 6;
    /**
     * The effect whose name contains thumb_effect_00001 acts as "no effect": applyEffect adds no
     * lookup filter while this path is selected.
     */
    private String effectPath = "thumb_effect_00001";
    private boolean pendingTap = false;
    private int highlightAdjSteps = 0;
    /**
     * Current editing mode. It must go back to NoneMode on every exit path, or the save button and
     * the back key keep acting for the old mode.
     */
    private int editMode = NoneMode;
    /**
     * Twenty swatch colors as hex strings. Color.parseColor reads them for text color and sticker
     * recoloring, so each entry must stay in a format that method accepts.
     */
    private String[] colorArrayList = new String[]{"#ffffff", "#000000", "#e60012", "#499157",
            "#f44444", "#d38f23", "#0099cc", "#f9d1fa", "#c3e2cc", "#50e3c2",
            "#f24c4c", "#ffa0f5", "#3ebde0", "#f8d9f7", "#e3ac55", "#00cc9e",
            "#cc5200", "#8b00cc", "#cc008b", "#a3cc00"};
    /**
     * Decides whether onPrepareOptionsMenu shows the spinner or the save/check item. It starts
     * true, setupToolbar clears it, and SaveImageTask sets it while saving.
     */
    private boolean isLoading = true;
    private int savedContrast = 0;
    private int savedExposure = 6;
    private int savedHighlight = 0;
    private int savedShadow = 0;
    private int savedSharpen = 0;
    private int savedTemperature = 6;
    private int savedVignette = 0;
    private int shadowAdjSteps = 0;
    private int sharpenAdjSteps = 0;
    private int temperatureAdjSteps = 6;
    private int adjustMode = 0;
    private int vignetteAdjSteps = 0;

    /**
     * Cycles the alignment tag 1 → 2 → 3 → 1 and shows the gravity and icon that belong to the new
     * tag: tag 2 is left, 3 is right and 1 is center. The same mapping is used when a sticker is
     * opened for edit and when its align value is stored. The tag must hold an Integer; a tag
     * outside 1..3 matches no branch and nothing changes.
     */
    private void toggleAlignment() {
        if (alignButton.getTag().equals(1)) {
            resultText.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.icalignleft);
            alignButton.setTag(2);
        } else if (alignButton.getTag().equals(2)) {
            resultText.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.icalignright);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            resultText.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.iccentertextalignment);
            alignButton.setTag(1);
        }
    }

    /**
     * Moves the slider to a step, writes the step's label and moves the label along the track.
     * Exposure and temperature show progress - 6, so their neutral step 6 reads 0 and step 9 reads
     * 3; the other tools show the raw step. Any exception, such as from a missing view, is
     * swallowed and the label stays where it was.
     */
    private void adjustSliderPosition(int progress) {
        try {
            slider.setProgress(progress);
            if (adjustMode == Exposure) {
                tvSliderChange.setText(String.valueOf(progress - 6));
            } else if (adjustMode == Contrast) {
                tvSliderChange.setText(String.valueOf(progress));
            } else if (adjustMode == Sharpen) {
                tvSliderChange.setText(String.valueOf(progress));
            } else if (adjustMode == highlightDimmer) {
                tvSliderChange.setText(String.valueOf(progress));
            } else if (adjustMode == shadowDimmer) {
                tvSliderChange.setText(String.valueOf(progress));
            } else if (adjustMode == temperature) {
                tvSliderChange.setText(String.valueOf(progress - 6));
            } else if (adjustMode == vignette) {
                tvSliderChange.setText(String.valueOf(progress));
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvSliderChange.getLayoutParams();
            // Left margin = center - thumb size + (progress - 6) * step width. On a 1080 px screen
            // with a 90 px thumb the step width is (1080 - 180) / 12 = 75, so progress 9 gives 540
            // - 90 + 225 = 675 and progress 0 gives 540 - 90 - 450 = 0.
            layoutParams.setMargins(sliderCenterX - sliderThumbSize + (progress - 6) * sliderStepWidth, DimensionUtils.dpToPx(this, 5.0f), 0, 0);
            tvSliderChange.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
    }

    @SuppressLint("PrivateResource")
    private void decodeToolbarOptions(Intent intent) {
        toolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics());
        // Each toolbar extra falls back to a resource color when the intent does not carry it.
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.colorPrimaryDark));
        toolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        // A null or empty title extra falls back to the default edit-photo string.
        toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.editphoto);

        // Must run after the colors and title above are set, because setupToolbar reads them.
        setupToolbar();
    }

    /**
     * Adds a new text sticker made from the rendered preview bitmap and stacks it over the photo,
     * aligned to the top and bottom of the image view. The color, font, text, alignment and shadow
     * are stored on the sticker so that a later edit can load them back through its getters.
     */
    private void buildBitmapText(Bitmap bitmap) {
        TextStickerView textStickerView = new TextStickerView(this, true);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        param.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoPanel.addView(textStickerView, param);
        textStickerView.setBitmap(bitmap, true);
        textStickerView.setTag("text");
        textStickerView.setColor(textColorValue);
        textStickerView.setFont(fontPath);
        textStickerView.setText(bitmapText);
        // Both tags must be Integers here; the casts throw otherwise.
        textStickerView.setAlign((Integer) alignButton.getTag());
        textStickerView.setCircle((Integer) circleButton.getTag());
    }

    /**
     * Adds the saved file's path to the MediaStore image table as a JPEG, so that gallery apps can
     * list it. saveImageToStorage ignores any failure from this call.
     */
    private void insertMediaImage(String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Applies the text, color and font to the preview and to the editor fields. An empty string
     * leaves that property unchanged, so the font picker passes ("", font, "") and changes only
     * the font. The color must be a string that Color.parseColor accepts, and the font must be an
     * asset path.
     */
    private void setupTextProperties(String color, String font, String text) {
        if (!text.equals("")) {
            resultText.setText(text);
            editTextarea.setText(text);
            bitmapText = text;
        }

        if (!color.equals("")) {
            resultText.setTextColor(Color.parseColor(color));
            textColorValue = color;
        }

        if (!font.equals("")) {
            resultText.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontPath = font;
        }
    }

    /**
     * Turns the main tool buttons and the photo panel on or off together; every mode entry passes
     * false and every mode exit passes true.
     */
    private void setControlsEnabled(boolean enabled) {
        frameButton.setClickable(enabled);
        effectButton.setClickable(enabled);
        stickerButton.setClickable(enabled);
        textAppendButton.setClickable(enabled);
        captionButton.setClickable(enabled);
        blurButton.setClickable(enabled);
        adjustButton.setClickable(enabled);
        photoPanel.setClickable(enabled);
    }

    /**
     * Toggles the circle tag between 0 and 1. Tag 1 adds a white shadow (radius 1.6, offset 4, 4)
     * to the preview, and tag 0 removes it. The tag is later stored on the sticker through
     * setCircle.
     */
    private void toggleCircle() {
        if (circleButton.getTag().equals(0)) {
            circleButton.setImageResource(R.drawable.iccirclepressed);
            circleButton.setTag(1);
            resultText.setShadowLayer(1.6f, 4f, 4f, Color.WHITE);
        } else if (circleButton.getTag().equals(1)) {
            circleButton.setTag(0);
            circleButton.setImageResource(R.drawable.iccircle);
            resultText.setShadowLayer(0f, 0f, 0f, Color.WHITE);
        }
    }

    /**
     * Loads the full sticker image by taking "thumb_" out of the thumbnail path, decoding it
     * within 720 × 720, and scaling it so its longer side is half the screen width with the aspect
     * ratio kept. The new view sits above earlier children, so it is drawn on top and is found
     * first by the reverse scan in dispatchTouchEvent.
     */
    private void appendSticker(String assetPath) {
        TextStickerView sticker = new TextStickerView(this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoPanel.addView(sticker, params);

        Bitmap stickerBitmap = BitmapLoader.loadFromAsset(this, new int[]{720, 720}, assetPath.replace("thumb_", ""));
        if (stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
            // Example: a 600 × 300 image on a 1080 px screen gives 540 × (300 × 540 / 600) = 540 ×
            // 270. windowWidth / 2 is evaluated first in integer arithmetic.
            stickerBitmap = BitmapScaler.scale(stickerBitmap, windowWidth / 2, stickerBitmap.getHeight() * (windowWidth / 2) / stickerBitmap.getWidth());
        } else {
            stickerBitmap = BitmapScaler.scale(stickerBitmap, stickerBitmap.getWidth() * (windowWidth / 2) / stickerBitmap.getHeight(), windowWidth / 2);
        }
        sticker.setBitmap(stickerBitmap, true);
        sticker.setTag(assetPath);
    }

    /**
     * Sends a thumbnail tap to a frame, sticker, caption or snap, depending on a substring of its
     * asset path. Each tap also advances the shared click counter: when the counter equals
     * maxClick it resets to 1 and shows an ad, otherwise it counts up.
     */
    private void setupThumbnailClickListener() {
        thumbAdapter.setOnItemClickListener(new ThumbnailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, String assetPath) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                // Taps are ignored while the text, blur or adjust panel is open, because those
                // modes use the same screen area.
                if (textPanel.getVisibility() == View.GONE && blurPanel.getVisibility() == View.GONE && changeLayout.getVisibility() == View.GONE) {
                    // The first matching substring wins, so the order of these checks decides the
                    // case for a path that contains more than one of them.
                    if (assetPath.contains("thumb_shape_")) {
                        showEffect(assetPath);
                    } else if (assetPath.contains("sticker_")) {
                        appendSticker(assetPath);
                    } else if (assetPath.contains("text_")) {
                        appendText(assetPath);
                    } else if (assetPath.contains("snap_")) {
                        appendSnap(assetPath);
                    }
                }
            }
        });
    }

    /**
     * Sets or clears the frame overlay drawn over the photo. A path containing shape_00000 clears
     * it, and any other path loads the full-size frame within 1440 × 1440.
     */
    private void showEffect(String assetPath) {
        if (assetPath.contains("shape_00000")) {
            frameDraw.setImageBitmap(null);
        } else {
            frameDraw.setImageBitmap(BitmapLoader.loadFromAsset(this, new int[]{1440, 1440}, assetPath.replace("thumb_", "")));
        }
    }

    /**
     * An effect tap stores the path and calls applyEffect, which rebuilds the whole filter chain,
     * so the current adjustment steps are kept alongside the new effect.
     */
    private void setupEffectClickListener() {
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, String assetPath) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                if (textPanel.getVisibility() == View.GONE && blurPanel.getVisibility() == View.GONE && changeLayout.getVisibility() == View.GONE) {
                    if (assetPath.contains("thumb_effect_")) {
                        effectPath = assetPath;
                        applyEffect();
                    }
                }
            }
        });
    }

    /**
     * Adds a caption sticker in the same way as appendSticker, scaled so its longer side is half
     * the screen width. The view is built with the same true flag as the text stickers from
     * buildBitmapText, unlike stickers and snaps.
     */
    private void appendText(String assetPath) {
        TextStickerView textStickerView = new TextStickerView(this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoPanel.addView(textStickerView, params);

        Bitmap textBitmap = BitmapLoader.loadFromAsset(this, new int[]{720, 720}, assetPath.replace("thumb_", ""));
        if (textBitmap.getWidth() >= textBitmap.getHeight()) {
            textBitmap = BitmapScaler.scale(textBitmap, windowWidth / 2, textBitmap.getHeight() * (windowWidth / 2) / textBitmap.getWidth());
        } else {
            textBitmap = BitmapScaler.scale(textBitmap, textBitmap.getWidth() * (windowWidth / 2) / textBitmap.getHeight(), windowWidth / 2);
        }
        textStickerView.setBitmap(textBitmap, true);
        textStickerView.setTag(assetPath);
    }

    /**
     * Applies the decoded colors and title to the toolbar, shows the title in its own TextView
     * with the app font, and turns off the action bar's built-in title.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(toolbarWidgetColor);

        title = toolbar.findViewById(R.id.toolbar_title);
        title.setTextColor(toolbarWidgetColor);
        title.setText(toolbarTitle);
        title.setTypeface(Typeface.createFromAsset(getAssets(), LayoutUtils.fontFile));

        // mutate() gives this drawable its own state, so the color filter does not tint other
        // users of the same back icon.
        Drawable navigationIcon = ContextCompat.getDrawable(this, R.drawable.back).mutate();
        navigationIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Clearing this lets onPrepareOptionsMenu show the save item in place of the spinner.
        isLoading = false;
    }

    /**
     * Adds a snap sticker. Unlike stickers and captions, the asset path is decoded as given,
     * without taking out "thumb_", and it is bounded to 512 × 512 before the same half-screen
     * scaling.
     */
    private void appendSnap(String assetPath) {
        TextStickerView snapView = new TextStickerView(this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoPanel.addView(snapView, params);

        Bitmap snapBitmap = BitmapLoader.loadFromAsset(this, new int[]{512, 512}, assetPath);
        if (snapBitmap.getWidth() >= snapBitmap.getHeight()) {
            snapBitmap = BitmapScaler.scale(snapBitmap, windowWidth / 2, snapBitmap.getHeight() * (windowWidth / 2) / snapBitmap.getWidth());
        } else {
            snapBitmap = BitmapScaler.scale(snapBitmap, snapBitmap.getWidth() * (windowWidth / 2) / snapBitmap.getHeight(), windowWidth / 2);
        }
        snapView.setBitmap(snapBitmap, true);
        snapView.setTag(assetPath);
    }

    /**
     * After a grant, onRequestPermissionsResult calls this again; the check then passes and the
     * save starts. The request code saveRequestCode (102) links the two.
     */
    private void requestWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), saveRequestCode);
        } else {
            new SaveImageTask().execute();
        }
    }

    /**
     * Returns the absolute path of the written JPEG, or "" on any failure. The GPU view's filtered
     * bitmap is first shown in photoView so that photoPanel's drawing cache holds the filtered
     * photo with its frame and stickers. Every return path except the outer catch disables the
     * cache and clears photoView again, which brings back the live GPU view.
     */
    private String saveImageToStorage() {
        try {
            photoView.setImageBitmap(gpuImageView.getGPUImage().getBitmapWithFilterApplied());
            // High-quality cache; the bitmap from getDrawingCache belongs to the view and is only
            // valid until the cache is disabled below.
            photoPanel.setDrawingCacheEnabled(true);
            photoPanel.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            Bitmap bitmap = photoPanel.getDrawingCache();

            // File name is the eight-digit date followed by the current milliseconds and ".jpg".
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String fileName = date + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File dir = new File(getSaveDirectory());
            // mkdirs also creates missing parent folders, such as Pictures on a new device.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                String imagePath;
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG quality; the whole image is encoded in
                    // memory before it is written to the file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    File file = new File(dir.getAbsolutePath() + File.separator + fileName);
                    file.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(stream.toByteArray());
                        fos.flush();
                    }
                    imagePath = dir.getAbsolutePath() + File.separator + fileName;
                } catch (Exception e) {
                    // An empty string is the failure signal that onSaveComplete checks for. The
                    // live GPU view is shown again, as after a save.
                    photoPanel.setDrawingCacheEnabled(false);
                    photoView.setImageBitmap(null);
                    return "";
                }
                try {
                    // A failure to register with the media store is ignored; the file stays
                    // written and its path is still returned.
                    insertMediaImage(imagePath);
                } catch (Exception e) {
                }
                try {
                    photoPanel.setDrawingCacheEnabled(false);
                    photoView.setImageBitmap(null);
                    return imagePath;
                } catch (Exception e) {
                    return imagePath;
                }
            } catch (Throwable t) {
                photoPanel.setDrawingCacheEnabled(false);
                photoView.setImageBitmap(null);
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * On mounted external storage the result is <external>/Pictures/<saveFolder>; the inner catch
     * drops the Pictures level.
     */
    private String getSaveDirectory() {
        // Without external storage, the app's private files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                return Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + LayoutUtils.saveFolder;
            } catch (Exception e) {
                return Environment.getExternalStorageDirectory() + File.separator + LayoutUtils.saveFolder;
            }
        }
        return getFilesDir() + File.separator + LayoutUtils.saveFolder;
    }

    /**
     * Removes focus, which acts as the selection flag, from every sticker; dispatchTouchEvent then
     * focuses at most one sticker again.
     */
    private void clearStickerFocus() {
        for (int i = 0; i < photoPanel.getChildCount(); i++) {
            try {
                if (photoPanel.getChildAt(i) instanceof TextStickerView) {
                    photoPanel.getChildAt(i).setFocusable(false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Ends edit state on every text sticker. It is called when text mode is left without
     * committing, or when the committed text is empty.
     */
    private void setTextViewEditDisabled() {
        for (int i = 0; i < photoPanel.getChildCount(); i++) {
            try {
                if (photoPanel.getChildAt(i) instanceof TextStickerView) {
                    ((TextStickerView) photoPanel.getChildAt(i)).setEdit(false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the 13-step slider (progress 0..12): a 30 dp thumb, a row of marker dots and a
     * listener that updates the label while dragging but stores the step and rebuilds filters only
     * on release. windowWidth must be set before this runs, because the center and step width come
     * from it. All failures are swallowed, which leaves the slider unstyled.
     */
    private void setupSlider() {
        try {
            Bitmap sliderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slidersmall);
            sliderThumbSize = DimensionUtils.dpToPx(this, 30.0f);
            slider.setThumb(new BitmapDrawable(getResources(), BitmapScaler.scale(sliderBitmap, sliderThumbSize, sliderThumbSize)));
            // Dot side is a third of the thumb; dots sit below the thumb at thumb + dot height,
            // e.g. 90 + 30 = 120 px.
            int dotSize = sliderThumbSize / 3;
            int dotTop = sliderThumbSize + dotSize;
            sliderCenterX = windowWidth / 2;
            // Track length is the screen width minus one thumb at each end, split into 12 gaps;
            // 1080 px gives 75 px per step.
            sliderStepWidth = (windowWidth - sliderThumbSize * 2) / 12;

            // one marker dot for each of the 13 slider positions
            int xPos = sliderThumbSize - dotSize / 2;
            for (int i = 0; i < 13; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dotSize, dotSize);
                // With a 90 px thumb and 30 px dots the dots start at x = 75 and end at 75 + 12 ×
                // 75 = 975.
                params.setMargins(xPos, dotTop, 0, 0);
                ImageView circle = new ImageView(this);
                circle.setLayoutParams(params);
                circle.setImageBitmap(sliderBitmap);
                rlxSlider.addView(circle);
                xPos += sliderStepWidth;
            }
            // Keeps the seek bar above the dot views added after it in rlxSlider.
            slider.bringToFront();
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user move the label here; programmatic moves come from
                    // adjustSliderPosition itself.
                    if (fromUser) {
                        adjustSliderPosition(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The released step goes into the field of the active tool; with adjustMode 0
                    // no field changes, but the filters are still rebuilt.
                    if (adjustMode == Exposure) {
                        exposureAdjSteps = seekBar.getProgress();
                    } else if (adjustMode == Contrast) {
                        contrastAdjSteps = seekBar.getProgress();
                    } else if (adjustMode == Sharpen) {
                        sharpenAdjSteps = seekBar.getProgress();
                    } else if (adjustMode == highlightDimmer) {
                        highlightAdjSteps = seekBar.getProgress();
                    } else if (adjustMode == shadowDimmer) {
                        shadowAdjSteps = seekBar.getProgress();
                    } else if (adjustMode == temperature) {
                        temperatureAdjSteps = seekBar.getProgress();
                    } else if (adjustMode == vignette) {
                        vignetteAdjSteps = seekBar.getProgress();
                    }
                    adjustSliderPosition(seekBar.getProgress());
                    // Filters are rebuilt once per release rather than for each progress change.
                    applyEffect();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Lists the shapes asset folder, keeps the names containing "thumb_" with the folder prefixed,
     * and puts a new ThumbnailAdapter in the shared thumbList. assetList and thumbAdapter are
     * shared with the other loaders, so each call replaces the list that is shown.
     */
    private void loadAssets() {
        try {
            assetList = getAssets().list("shapes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException assetList is not assigned here, and the check sees whatever an earlier
        // call left.
        if (assetList != null) {
            List<String> filteredList = new ArrayList<>();
            for (String name : assetList) {
                if (name.contains("thumb_")) {
                    filteredList.add("shapes/" + name);
                }
            }
            assetList = filteredList.toArray(new String[filteredList.size()]);
            thumbAdapter = new ThumbnailAdapter(assetList, this);
            thumbList.setAdapter(thumbAdapter);
            setupThumbnailClickListener();
        }
    }

    /**
     * Same flow as loadAssets for the texts folder, whose paths go to appendText through the
     * "text_" check.
     */
    private void loadTextAssets() {
        try {
            assetList = getAssets().list("texts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetList != null) {
            List<String> filteredList = new ArrayList<>();
            for (String name : assetList) {
                if (name.contains("thumb_")) {
                    filteredList.add("texts/" + name);
                }
            }
            assetList = filteredList.toArray(new String[filteredList.size()]);
            thumbAdapter = new ThumbnailAdapter(assetList, this);
            thumbList.setAdapter(thumbAdapter);
            setupThumbnailClickListener();
        }
    }

    /**
     * Same flow as loadAssets for the stickers folder.
     */
    private void loadStickerAssets() {
        try {
            assetList = getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetList != null) {
            List<String> filteredList = new ArrayList<>();
            for (String name : assetList) {
                if (name.contains("thumb_")) {
                    filteredList.add("stickers/" + name);
                }
            }
            assetList = filteredList.toArray(new String[filteredList.size()]);
            thumbAdapter = new ThumbnailAdapter(assetList, this);
            thumbList.setAdapter(thumbAdapter);
            setupThumbnailClickListener();
        }
    }

    /**
     * Lists the effects folder like the other loaders, but waits for the next layout pass before
     * creating EffectAdapter, because the adapter takes thumbList's measured height.
     */
    private void loadEffectAssets() {
        try {
            assetList = getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetList != null) {
            List<String> filteredList = new ArrayList<>();
            for (String name : assetList) {
                if (name.contains("thumb_")) {
                    filteredList.add("effects/" + name);
                }
            }
            assetList = filteredList.toArray(new String[filteredList.size()]);

            thumbList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // the deprecated removeGlobalOnLayoutListener. Removing the listener first
                    // makes the body run once per call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        thumbList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        thumbList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    effectAdapter = new EffectAdapter(assetList, Secure_PhotoEdit_Activity_Master_.this, thumbList.getHeight());
                    thumbList.setAdapter(effectAdapter);
                    setupEffectClickListener();
                }
            });
        }
    }

    /**
     * Lists every file in fonts with no thumb filter, prefixes "fonts/" so that
     * Typeface.createFromAsset can open it, and fills the text list. A font tap changes only the
     * font.
     */
    private void loadFontFamilyAssets() {
        try {
            fontFamily = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontFamily != null) {
            for (int i = 0; i < fontFamily.length; i++) {
                fontFamily[i] = "fonts/" + fontFamily[i];
            }
            FontAdapter fontFamilyAdapter = new FontAdapter(fontFamily, this);
            textList.setAdapter(fontFamilyAdapter);
            fontFamilyAdapter.setOnItemClickListener(new FontAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, String fontPath) {
                    if (ClickCounter.maxClick == ClickCounter.counter) {
                        ClickCounter.counter = 1;
                        AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                    } else {
                        ClickCounter.counter++;
                    }
                    setupTextProperties("", fontPath, "");
                }
            });
        }
    }

    /**
     * The window token comes from the focused view, so with no focused view the keyboard is left
     * as it is.
     */
    private void hideKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Starts one blur around the last touch point, centering the mask on it and clamping the
     * corner to the bitmap. Example with a 432 px mask: a touch at (500, 300) gives (284, 84), and
     * a touch at (100, 100) gives (-116, -116), which is clamped to (0, 0).
     */
    private void startBlurAtTouch() {
        // Touches that arrive while a task is running are dropped, not queued.
        if (capturePointX == -1 || capturePointY == -1 || !blurReady) {
            return;
        }
        // center the sharp mask region on the touch point
        capturePointX -= maskBitmap.getWidth() / 2;
        capturePointY -= maskBitmap.getHeight() / 2;

        if (capturePointX < 0) {
            capturePointX = 0;
        }
        if (capturePointY < 0) {
            capturePointY = 0;
        }
        // This branch runs only when the corner lies past the bitmap edge, and then moves it to 10
        // px inside that edge.
        if (capturePointX > fullBitmap.getWidth()) {
            capturePointX = fullBitmap.getWidth() - 10;
        }
        if (capturePointY > fullBitmap.getHeight()) {
            capturePointY = fullBitmap.getHeight() - 10;
        }
        new BlurTask(capturePointX, capturePointY).execute();
    }

    /**
     * Rebuilds the whole GPU filter chain from the current steps and effectPath. Only tools away
     * from their neutral step add a filter, in the order exposure, contrast, sharpen,
     * highlight/shadow, white balance, vignette, lookup. With no filter at all an EmptyFilter is
     * set. Any exception is swallowed, and the previous filter stays on the view.
     */
    private void applyEffect() {
        try {
            boolean anyFilter = false;
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

            if (exposureAdjSteps != 6) {
                anyFilter = true;
                // Simplifies to 1 - 0.1 × (step - 6): step 0 gives 1.6, step 7 gives 0.9 and step
                // 12 gives 0.4. Step 6 would give 1.0 but is never added.
                float exposureScale = 2.0f - ((1 + 0.1f * (exposureAdjSteps - 6)));
                GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                exposureFilter.setExposure(exposureScale);
                filterGroup.addFilter(exposureFilter);
            }
            if (contrastAdjSteps != 0) {
                anyFilter = true;
                // Contrast 1 + 0.1 × step: step 5 gives 1.5 and step 12 gives 2.2.
                float contrastScale = (1 + 0.1f * contrastAdjSteps);
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                contrastFilter.setContrast(contrastScale);
                filterGroup.addFilter(contrastFilter);
            }
            if (sharpenAdjSteps != 0) {
                anyFilter = true;
                // Sharpness 0.1 × step, up to 1.2 at step 12.
                float sharpness = 0.1f * sharpenAdjSteps;
                GPUImageSharpenFilter sharpnessFilter = new GPUImageSharpenFilter();
                sharpnessFilter.setSharpness(sharpness);
                filterGroup.addFilter(sharpnessFilter);
            }
            if (highlightAdjSteps != 0 || shadowAdjSteps != 0) {
                anyFilter = true;
                // Highlight step 5 gives highlights 1 - 0.4 = 0.6, and shadow step 5 gives shadows
                // 0.4. Both sliders share one filter, so it is added when either one is off zero.
                float highlights = 1 - (0.08f * highlightAdjSteps);
                float shadows = 0.08f * shadowAdjSteps;
                GPUImageHighlightShadowFilter highlightShadowFilter = new GPUImageHighlightShadowFilter();
                highlightShadowFilter.setHighlights(highlights);
                highlightShadowFilter.setShadows(shadows);
                filterGroup.addFilter(highlightShadowFilter);
            }
            if (temperatureAdjSteps != 6) {
                anyFilter = true;
                // Steps above 6 move 400 per step and steps below move 200, so step 12 gives 5000
                // + 6 × 400 = 7400 and step 0 gives 5000 - 6 × 200 = 3800.
                int temperatureStep = 400;
                if (temperatureAdjSteps < 6) {
                    temperatureStep = 200;
                }
                float temperature = 5000 + (temperatureAdjSteps - 6) * temperatureStep;
                GPUImageWhiteBalanceFilter temperatureFilter = new GPUImageWhiteBalanceFilter();
                temperatureFilter.setTemperature(temperature);
                filterGroup.addFilter(temperatureFilter);
            }
            if (vignetteAdjSteps != 0) {
                anyFilter = true;
                PointF vignetteCenter = new PointF();
                vignetteCenter.x = 0.5f;
                vignetteCenter.y = 0.5f;
                // The end drops 0.01 per step, so step 12 gives 0.88. The center (0.5, 0.5), the
                // black color and the 0.3 start stay fixed.
                float vignetteEnd = 1 - (0.01f * vignetteAdjSteps);
                float vignetteStart = 0.3f;
                float[] vignetteColor = new float[]{0f, 0f, 0f};
                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(vignetteCenter, vignetteColor, vignetteStart, vignetteEnd);
                filterGroup.addFilter(vignetteFilter);
            }
            // The lookup table path comes from the thumbnail path: "thumb_" is taken out and every
            // "jpg" becomes "png", and the table is decoded within 512 × 512.
            if (!effectPath.contains("thumb_effect_00001")) {
                anyFilter = true;

                GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                lookupFilter.setBitmap(BitmapLoader.loadFromAsset(this, new int[]{512, 512}, effectPath.replace("thumb_", "").replace("jpg", "png")));
                filterGroup.addFilter(lookupFilter);
            }

            // setFilter replaces the whole chain each time, so a step returned to neutral drops
            // its filter on the next call.
            if (anyFilter) {
                gpuImageView.setFilter(filterGroup);
                gpuImageView.requestRender();
            } else {
                gpuImageView.setFilter(new EmptyFilter());
                gpuImageView.requestRender();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Sets the toolbar title to the active slider tool's name; adjustMode 0 leaves the title
     * unchanged.
     */
    private void updateSliderLabel() {
        try {
            if (adjustMode == Exposure) {
                title.setText(getResources().getString(R.string.editexposure));
            } else if (adjustMode == Contrast) {
                title.setText(getResources().getString(R.string.editcontrast));
            } else if (adjustMode == Sharpen) {
                title.setText(getResources().getString(R.string.editsharpen));
            } else if (adjustMode == highlightDimmer) {
                title.setText(getResources().getString(R.string.edithightlightsave));
            } else if (adjustMode == shadowDimmer) {
                title.setText(getResources().getString(R.string.editshadowsave));
            } else if (adjustMode == temperature) {
                title.setText(getResources().getString(R.string.edittemperature));
            } else if (adjustMode == vignette) {
                title.setText(getResources().getString(R.string.editvignette));
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError oom) {
        }
    }

    /**
     * Inspects every touch before the child views get it. It handles sticker selection, the edit
     * button, the color swatches and double taps to open text editing. On ACTION_DOWN it scans
     * photoPanel children from the topmost down, and the first sticker that claims the point ends
     * the scan. On ACTION_UP a touch that missed all stickers clears the selection. The event is
     * then passed to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sticker handling pauses while the text, blur or adjust panel is open.
        if (textPanel.getVisibility() == View.GONE && blurPanel.getVisibility() == View.GONE && changeLayout.getVisibility() == View.GONE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchdownOnText = false;
                // Converts screen-level event coordinates into photoPanel's own coordinates, which
                // the sticker hit tests use.
                int x = (int) event.getX() - LayoutUtils.getOffsetX(photoPanel);
                int y = (int) event.getY() - LayoutUtils.getOffsetY(photoPanel);
                // Later children are drawn above earlier ones, and bringToFront moves a child to
                // the end, so scanning from the last index tests the visible top sticker first.
                for (int i = photoPanel.getChildCount() - 1; i >= 0; i--) {
                    try {
                        if (photoPanel.getChildAt(i) instanceof TextStickerView) {
                            TextStickerView sticker = (TextStickerView) photoPanel.getChildAt(i);
                            // && binds tighter than ||, so this reads (body and focused) or
                            // (border and focused); both cases are left to the sticker's own touch
                            // handling.
                            if (sticker.isOnBody(x, y) && sticker.isFocusable() || sticker.isOnBorder(x, y) && sticker.isFocusable()) {
                                touchdownOnText = true;
                                break;
                            } else if (sticker.isOnEditButton(x, y) && sticker.isFocusable()) {
                                touchdownOnText = true;
                                // A sticker with empty text gets the color swatch strip in
                                // thumbList; one with text opens the text editor loaded with its
                                // values.
                                if (sticker.getText().equals("")) {
                                    colorAdapter = new ColorSwatchAdapter(colorArrayList, this, thumbList.getHeight());
                                    thumbList.setAdapter(colorAdapter);
                                    colorAdapter.setOnItemClickListener(new ColorSwatchAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View itemView, String colorCode) {
                                            if (ClickCounter.maxClick == ClickCounter.counter) {
                                                ClickCounter.counter = 1;
                                                AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                                            } else {
                                                ClickCounter.counter++;
                                            }
                                            // A swatch tap recolors the first focused sticker that
                                            // reports isColorTarget, then stops.
                                            for (int i = 0; i < photoPanel.getChildCount(); i++) {
                                                try {
                                                    if (photoPanel.getChildAt(i) instanceof TextStickerView) {
                                                        if (((TextStickerView) photoPanel.getChildAt(i)).isFocusable()) {
                                                            if (((TextStickerView) photoPanel.getChildAt(i)).isColorTarget()) {
                                                                ((TextStickerView) photoPanel.getChildAt(i)).applyColor(Color.parseColor(colorCode));
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }

                                    });
                                } else {
                                    // Opens text mode on this sticker. Its alignment, circle,
                                    // color, font and text are loaded into the editor so that the
                                    // check button can write them back through the isActive
                                    // branch.
                                    title.setText(getResources().getString(R.string.edittext));
                                    editMode = TextMode;
                                    sticker.setEdit(true);
                                    cropMenuItem.setIcon(checkIcon);
                                    textPanel.setVisibility(View.VISIBLE);
                                    textList.setVisibility(View.GONE);
                                    editTextarea.setVisibility(View.VISIBLE);
                                    // The sticker's align value becomes the tag; 1 is center, 2 is
                                    // left and 3 is right, matching toggleAlignment.
                                    alignButton.setTag(sticker.getAlign());
                                    editTextarea.requestFocus();

                                    if (alignButton.getTag().equals(1)) {
                                        resultText.setGravity(Gravity.CENTER);
                                        alignButton.setImageResource(R.drawable.iccentertextalignment);
                                    } else if (alignButton.getTag().equals(2)) {
                                        resultText.setGravity(Gravity.LEFT);
                                        alignButton.setImageResource(R.drawable.icalignleft);
                                    } else if (alignButton.getTag().equals(3)) {
                                        resultText.setGravity(Gravity.RIGHT);
                                        alignButton.setImageResource(R.drawable.icalignright);
                                    }

                                    // Circle tag 0 means no shadow on the preview and 1 means the
                                    // white shadow.
                                    circleButton.setTag(sticker.getCircle());

                                    if (circleButton.getTag().equals(0)) {
                                        circleButton.setImageResource(R.drawable.iccircle);
                                        resultText.setShadowLayer(0f, 0f, 0f, Color.WHITE);
                                    } else if (circleButton.getTag().equals(1)) {
                                        circleButton.setImageResource(R.drawable.iccirclepressed);
                                        resultText.setShadowLayer(1.6f, 4f, 4f, Color.WHITE);
                                    }

                                    setupTextProperties(sticker.getColor(), sticker.getFont(), sticker.getText());
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(editTextarea, InputMethodManager.SHOW_IMPLICIT);
                                }
                                break;
                            } else if (sticker.isOnResizeHandle(x, y) && sticker.isFocusable()) {
                                touchdownOnText = true;
                                break;
                            } else {
                                if (sticker.getContentRect().contains(x, y)) {
                                    touchdownOnText = true;

                                    // Focusing a sticker first clears focus on all the others, so
                                    // at most one sticker is selected; bringToFront also makes it
                                    // the first hit in later scans.
                                    if (!sticker.isFocusable()) {
                                        clearStickerFocus();
                                        sticker.setFocusable(true);
                                        sticker.bringToFront();
                                    }

                                    // a second tap within 300 ms opens the text editor
                                    if (pendingTap && System.currentTimeMillis() - lastTapTime <= 300) {
                                        // Example: taps at t and t + 250 ms open the editor, while
                                        // a second tap at t + 400 ms starts a new pair instead.
                                        pendingTap = false;
                                        if (!sticker.getText().equals("")) {
                                            title.setText(getResources().getString(R.string.edittext));
                                            editMode = TextMode;
                                            sticker.setEdit(true);
                                            cropMenuItem.setIcon(checkIcon);
                                            textPanel.setVisibility(View.VISIBLE);
                                            textList.setVisibility(View.GONE);
                                            editTextarea.setVisibility(View.VISIBLE);
                                            alignButton.setTag(sticker.getAlign());
                                            editTextarea.requestFocus();

                                            if (alignButton.getTag().equals(1)) {
                                                resultText.setGravity(Gravity.CENTER);
                                                alignButton.setImageResource(R.drawable.iccentertextalignment);
                                            } else if (alignButton.getTag().equals(2)) {
                                                resultText.setGravity(Gravity.LEFT);
                                                alignButton.setImageResource(R.drawable.icalignleft);
                                            } else if (alignButton.getTag().equals(3)) {
                                                resultText.setGravity(Gravity.RIGHT);
                                                alignButton.setImageResource(R.drawable.icalignright);
                                            }

                                            circleButton.setTag(sticker.getCircle());

                                            if (circleButton.getTag().equals(0)) {
                                                circleButton.setImageResource(R.drawable.iccircle);
                                                resultText.setShadowLayer(0f, 0f, 0f, Color.WHITE);

                                            } else if (circleButton.getTag().equals(1)) {
                                                circleButton.setImageResource(R.drawable.iccirclepressed);
                                                resultText.setShadowLayer(1.6f, 4f, 4f, Color.WHITE);
                                            }
                                            setupTextProperties(sticker.getColor(), sticker.getFont(), sticker.getText());
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(editTextarea, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    } else {
                                        pendingTap = true;
                                        lastTapTime = System.currentTimeMillis();
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
            // On release, the selection is cleared unless the press hit a sticker or landed on the
            // swatch strip while the swatch adapter is shown.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Full-width band over thumbList's vertical extent; it is compared with the raw
                // event coordinates, without the photoPanel offset.
                Rect colorSelectRect = new Rect(0, thumbList.getTop(), windowWidth, thumbList.getTop() + thumbList.getHeight());
                if (!touchdownOnText && (thumbList.getAdapter() != colorAdapter || !colorSelectRect.contains((int) event.getX(), (int) event.getY()))) {
                    clearStickerFocus();
                }
            }
        }
        // Exceptions in the normal dispatch report the event as not consumed instead of
        // propagating.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the exit dialog and starts loading its ad if none is loaded yet. Any exception, for
     * example adBanner still being null after onCreate returned early, closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!adBanner.isAdLoaded()) {
                adBanner.loadAd();
            }
            exitDialog.show();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Sets up the whole editor in a fixed order: layout, ads, toolbar, then the source image,
     * which finishes the screen if it cannot be decoded. After that come the exit dialog, the
     * tinted icons, the square photo panel, the GPU view, the blur mask, every click handler and
     * the slider, and finally the frame list as the default thumbnails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secure_activity_edit_master_);
        AdManager.init(this);
        Intent intent = getIntent();
        decodeToolbarOptions(intent);
        isCropping = false;
        windowWidth = DimensionUtils.getScreenWidth(this);
        // The intent data must carry a file path; it is decoded within 1440 × 1440.
        fullBitmap = BitmapLoader.loadFromFile(this, new int[]{1440, 1440}, new File(intent.getData().getPath()).getAbsolutePath());
        // A null bitmap stops setup after the toast and closes the screen.
        if (fullBitmap == null) {
            // finish() does not stop this method, so the returns below are what skip the rest of
            // the setup.
            finish();
            try {
                Toast.makeText(Secure_PhotoEdit_Activity_Master_.this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (fullBitmap.getWidth() > windowWidth) {
            // Example: a 1440 × 1080 decode on a 1080 px screen becomes 1080 × (1080 × 1080 /
            // 1440) = 1080 × 810.
            fullBitmap = BitmapScaler.scale(fullBitmap, windowWidth, windowWidth * fullBitmap.getHeight() / fullBitmap.getWidth());
        }
        // Created here but loaded only on back press, when onBackPressed finds it not yet loaded.
        adBanner = new NativeBannerAd(this, AdManager.placementId);
        dialogBuilder = new AlertDialog.Builder(Secure_PhotoEdit_Activity_Master_.this);
        // Inflated once and reused, so the ad container stays in the dialog's view across dialog
        // shows.
        exitDialogView = getLayoutInflater().inflate(R.layout.secure_exit_dialog, null);
        dialogBuilder.setView(exitDialogView);
        // Save shows an ad, then goes through the permission check to SaveImageTask.
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdManager.showAd(getApplicationContext());
                requestWritePermission();
            }
        });
        // Discard closes the editor without saving anything.
        dialogBuilder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Cancel shows an ad and keeps the editor open.
        dialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                dialog.dismiss();
            }
        });
        exitDialog = dialogBuilder.create();
        // Only onAdLoaded acts: it renders the ad and adds it to the container in the exit
        // dialog's view.
        adBanner.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeBannerAdView.render(Secure_PhotoEdit_Activity_Master_.this, adBanner, NativeBannerAdView.Type.HEIGHT_100);
                LinearLayout nativeBannerAdContainer = exitDialogView.findViewById(R.id.native_banner_ad_fb_);
                nativeBannerAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Both icons are mutated before tinting so that the tint stays on these copies;
        // cropMenuItem switches between them to mark save versus check.
        checkIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_done);
        checkIcon.mutate();
        checkIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        saveIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_save);
        saveIcon.mutate();
        saveIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        photoPanel = findViewById(R.id.rlphoto);
        // Square panel, screen width on each side, centered in its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(windowWidth, windowWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        photoPanel.setLayoutParams(layoutParams);
        gpuImageView = findViewById(R.id.gpuview);
        gpuImageView.setImage(fullBitmap);
        photoView = findViewById(R.id.ivphoto);
        // The mask is decoded within 300 × 300 and then stretched to 2/5 of the screen width.
        maskBitmap = BitmapLoader.loadFromResource(this, new int[]{300, 300}, R.drawable.mask);
        maskBitmap = BitmapScaler.scale(maskBitmap, windowWidth * 2 / 5, windowWidth * 2 / 5);
        // Allows the first blur touch; BlurTask toggles this flag afterwards.
        blurReady = true;
        thumbList = findViewById(R.id.rvselect);
        frameDraw = findViewById(R.id.ivframe);
        // Horizontal strip shared by frames, captions, stickers, effects and the color swatches;
        // each loader replaces its adapter.
        thumbList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        frameButton = findViewById(R.id.icframe);
        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                title.setText(getResources().getString(R.string.frames));
                loadAssets();
            }
        });

        adjustButton = findViewById(R.id.icadjust);
        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                // Opens adjust mode on the exposure tool. The slider starts at the current
                // exposure step, which matches savedExposure because every exit from adjust mode
                // either saves or restores the steps.
                editMode = AdjustMode;
                adjustMode = Exposure;
                adjustSliderPosition(exposureAdjSteps);
                updateSliderLabel();

                changeLayout.setVisibility(View.VISIBLE);
                rlxSlider.setVisibility(View.VISIBLE);

                cropMenuItem.setIcon(checkIcon);
                // Disables the main tools; onKeyDown and onOptionsItemSelected turn them on again
                // when the mode ends.
                setControlsEnabled(false);
            }
        });

        effectButton = findViewById(R.id.iceffect);
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                // Clears the active slider tool so that a slider release does not store a step
                // into a tool.
                adjustMode = 0;
                title.setText(getResources().getString(R.string.effects));
                loadEffectAssets();
            }
        });

        stickerButton = findViewById(R.id.icsnap);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                title.setText(getResources().getString(R.string.stickers));
                loadStickerAssets();
            }
        });

        captionButton = findViewById(R.id.icabc);
        captionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                title.setText(getResources().getString(R.string.captions));
                loadTextAssets();
            }
        });

        textAppendButton = findViewById(R.id.ictext);
        textAppendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                // Opens text mode with a fresh editor: empty text, center alignment (tag 1), no
                // shadow (tag 0), white color and the app's default font. No sticker is active, so
                // the check button creates a new sticker.
                editMode = TextMode;
                title.setText(getResources().getString(R.string.addtext));
                textPanel.setVisibility(View.VISIBLE);
                textList.setVisibility(View.GONE);
                editTextarea.setVisibility(View.VISIBLE);
                editTextarea.requestFocus();
                resultText.setText("");
                editTextarea.setText("");
                alignButton.setTag(1);
                alignButton.setImageResource(R.drawable.iccentertextalignment);

                circleButton.setTag(0);
                circleButton.setImageResource(R.drawable.iccircle);
                resultText.setShadowLayer(0f, 0f, 0f, Color.WHITE);

                setControlsEnabled(false);
                setupTextProperties("#ffffff", LayoutUtils.fontFile, "");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextarea, InputMethodManager.SHOW_IMPLICIT);
                cropMenuItem.setIcon(checkIcon);
            }
        });

        blurButton = findViewById(R.id.icblur);
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                // Opens blur mode: blurImageView is sized and positioned to cover photoPanel
                // exactly and shows the unblurred fullBitmap, so touch coordinates on it match the
                // bitmap.
                editMode = BlurMode;
                // With no finished blur, pressing check leaves the GPU image as it was.
                blurredBitmap = null;
                title.setText(getResources().getString(R.string.blurphoto));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(photoPanel.getWidth(), photoPanel.getHeight());
                layoutParams.setMargins(LayoutUtils.getOffsetX(photoPanel), LayoutUtils.getOffsetY(photoPanel), 0, 0);
                blurImageView.setLayoutParams(layoutParams);
                blurPanel.setVisibility(View.VISIBLE);
                blurImageView.setVisibility(View.VISIBLE);
                blurImageView.setImageBitmap(fullBitmap);
                setControlsEnabled(false);
                cropMenuItem.setIcon(checkIcon);
            }
        });

        textPanel = findViewById(R.id.rltext);
        textList = findViewById(R.id.rvtext);
        resultText = findViewById(R.id.afltext);
        editTextarea = findViewById(R.id.edtext);

        findViewById(R.id.ivchangetext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                // Switches the text panel from a picker list back to the input field and shows the
                // keyboard.
                textList.setVisibility(View.GONE);
                editTextarea.setVisibility(View.VISIBLE);
                editTextarea.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextarea, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // The input field always uses this font; the chosen font appears only on the resultText
        // preview.
        editTextarea.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        // Mirrors each change into resultText, the view that the check button turns into the
        // sticker bitmap.
        editTextarea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resultText.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.ivchangefont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                // Shows the font list in place of the input field and hides the keyboard; a new
                // layout manager and adapter are set on each tap.
                textList.setVisibility(View.VISIBLE);
                editTextarea.setVisibility(View.GONE);
                hideKeyboard();
                textList.setLayoutManager(new LinearLayoutManager(Secure_PhotoEdit_Activity_Master_.this, LinearLayoutManager.HORIZONTAL, false));
                loadFontFamilyAssets();
            }
        });

        findViewById(R.id.ivchangecolor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickCounter.maxClick == ClickCounter.counter) {
                    ClickCounter.counter = 1;
                    AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                } else {
                    ClickCounter.counter++;
                }
                textList.setVisibility(View.VISIBLE);
                editTextarea.setVisibility(View.GONE);
                hideKeyboard();
                textList.setLayoutManager(new LinearLayoutManager(Secure_PhotoEdit_Activity_Master_.this, LinearLayoutManager.HORIZONTAL, false));
                // Color picker for the text editor; a swatch sets only the color through
                // setupTextProperties.
                TextColorAdapter swatchAdapter = new TextColorAdapter(colorArrayList, Secure_PhotoEdit_Activity_Master_.this);
                textList.setAdapter(swatchAdapter);
                swatchAdapter.setOnItemClickListener(new TextColorAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, String colorCode) {
                        if (ClickCounter.maxClick == ClickCounter.counter) {
                            ClickCounter.counter = 1;
                            AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                        } else {
                            ClickCounter.counter++;
                        }
                        setupTextProperties(colorCode, "", "");
                    }
                });
            }
        });

        alignButton = findViewById(R.id.ivalign);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves one step through the center, left and right alignments.
                toggleAlignment();
            }
        });

        circleButton = findViewById(R.id.ivcircle);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCircle();
            }
        });

        blurPanel = findViewById(R.id.rlblur);
        blurImageView = findViewById(R.id.ivblur);
        blurImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the touch in blurImageView coordinates for every touch event; returning
                // true keeps move events coming, so dragging can start further blurs whenever the
                // last one has finished.
                capturePointX = (int) event.getX();
                capturePointY = (int) event.getY();
                startBlurAtTouch();
                return true;
            }
        });

        exposureButton = findViewById(R.id.ivchangeexposure);
        contrastButton = findViewById(R.id.ivchangecontrast);
        sharpenButton = findViewById(R.id.ivchangesharpen);
        temperatureButton = findViewById(R.id.ivchangetemperature);
        highlightButton = findViewById(R.id.ivchangehighlight);
        shadowButton = findViewById(R.id.ivchangeshadow);
        vignetteButton = findViewById(R.id.ivchangevignette);

        controlLayout = findViewById(R.id.llcontrol);
        changeLayout = findViewById(R.id.llchange);
        rlxSlider = findViewById(R.id.rlslider);
        slider = findViewById(R.id.sbslider);
        tvSliderChange = findViewById(R.id.tvslider);
        // Needs slider, rlxSlider and tvSliderChange found above and windowWidth set.
        setupSlider();
        // The tool buttons only switch adjustMode, move the slider to that tool's stored step and
        // retitle the toolbar; the filters stay unchanged until the slider is released.
        exposureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = Exposure;
                adjustSliderPosition(exposureAdjSteps);
                updateSliderLabel();
            }
        });
        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = Contrast;
                adjustSliderPosition(contrastAdjSteps);
                updateSliderLabel();
            }
        });
        sharpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = Sharpen;
                adjustSliderPosition(sharpenAdjSteps);
                updateSliderLabel();
            }
        });
        highlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = highlightDimmer;
                adjustSliderPosition(highlightAdjSteps);
                updateSliderLabel();
            }
        });
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = shadowDimmer;
                adjustSliderPosition(shadowAdjSteps);
                updateSliderLabel();
            }
        });
        temperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = temperature;
                adjustSliderPosition(temperatureAdjSteps);
                updateSliderLabel();
            }
        });
        vignetteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = vignette;
                adjustSliderPosition(vignetteAdjSteps);
                updateSliderLabel();
            }
        });

        // The frame thumbnails fill the strip until another tool is chosen.
        loadAssets();
    }

    /**
     * Tints and starts the spinner icon, keeps a reference to the save/check item, and gives it
     * the save icon. The click handlers set icons on cropMenuItem, which is only assigned once the
     * menu has been created here.
     */
    @SuppressLint("PrivateResource")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);

        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
                // A mutate failure is ignored, and the untinted icon is still started below; that
                // icon must be Animatable or the cast throws.
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }
        cropMenuItem = menu.findItem(R.id.menu_crop);
        cropMenuItem.setIcon(saveIcon);
        return true;
    }

    /**
     * Back in a sub-mode leaves that mode and returns false without calling super. Text mode ends
     * editing without committing, blur mode drops the blur preview, and adjust mode restores the
     * saved steps and rebuilds the filters. In NoneMode it opens the exit dialog through
     * onBackPressed and then falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode != NoneMode) {
                if (editMode == TextMode) {
                    setTextViewEditDisabled();
                    editMode = NoneMode;
                    textPanel.setVisibility(View.GONE);
                    title.setText(getResources().getString(R.string.editphoto));
                    setControlsEnabled(true);
                    cropMenuItem.setIcon(saveIcon);
                    return false;
                } else if (editMode == BlurMode) {
                    editMode = NoneMode;
                    blurPanel.setVisibility(View.GONE);
                    blurImageView.setVisibility(View.GONE);
                    title.setText(getResources().getString(R.string.editphoto));
                    setControlsEnabled(true);
                    cropMenuItem.setIcon(saveIcon);
                    return false;
                } else if (editMode == AdjustMode) {
                    // Restores every tool's committed step, then reapplies, so any slider changes
                    // since adjust mode opened are dropped.
                    exposureAdjSteps = savedExposure;
                    contrastAdjSteps = savedContrast;
                    highlightAdjSteps = savedHighlight;
                    shadowAdjSteps = savedShadow;
                    sharpenAdjSteps = savedSharpen;
                    temperatureAdjSteps = savedTemperature;
                    vignetteAdjSteps = savedVignette;
                    applyEffect();
                    editMode = NoneMode;
                    adjustMode = 0;
                    controlLayout.setVisibility(View.VISIBLE);
                    thumbList.setVisibility(View.VISIBLE);
                    changeLayout.setVisibility(View.GONE);
                    rlxSlider.setVisibility(View.GONE);
                    title.setText(getResources().getString(R.string.editphoto));
                    setControlsEnabled(true);
                    cropMenuItem.setIcon(saveIcon);
                    return false;
                }
            } else {
                isCropping = false;
                onBackPressed();
            }
        }
        // Reached for other keys and for back in NoneMode.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The save/check item and the home button act on the current editMode. In NoneMode save starts
     * the permission check and save, while home shows an ad and closes. In the other modes check
     * commits and home discards, and both return the screen to NoneMode with the main tools
     * enabled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (editMode == NoneMode) {
            if (item.getItemId() == R.id.menu_crop) {
                isCropping = true;
                requestWritePermission();
            } else if (item.getItemId() == android.R.id.home) {
                isCropping = false;
                AdManager.showAd(this);
                finish();
            }
        } else if (editMode == TextMode) {
            if (item.getItemId() == R.id.menu_crop) {
                // The preview text is what gets committed; an empty preview commits nothing and
                // only ends editing.
                bitmapText = resultText.getText().toString();
                if (!bitmapText.equals("")) {
                    resultText.setDrawingCacheEnabled(true);
                    resultText.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    // Copies the drawing cache, because disabling the cache on the next line frees
                    // the original bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(resultText.getDrawingCache());
                    resultText.setDrawingCacheEnabled(false);
                    boolean stickerUpdated = false;
                    // The first active text sticker gets the new text, style and bitmap; when none
                    // is active a new sticker is created below.
                    for (int i = 0; i < photoPanel.getChildCount(); i++) {
                        try {
                            if (photoPanel.getChildAt(i) instanceof TextStickerView) {
                                if (((TextStickerView) photoPanel.getChildAt(i)).isActive()) {
                                    stickerUpdated = true;
                                    ((TextStickerView) photoPanel.getChildAt(i)).setEdit(false);
                                    ((TextStickerView) photoPanel.getChildAt(i)).setText(bitmapText);
                                    ((TextStickerView) photoPanel.getChildAt(i)).setColor(textColorValue);
                                    ((TextStickerView) photoPanel.getChildAt(i)).setFont(fontPath);
                                    ((TextStickerView) photoPanel.getChildAt(i)).setAlign((Integer) alignButton.getTag());
                                    ((TextStickerView) photoPanel.getChildAt(i)).setCircle((Integer) circleButton.getTag());
                                    ((TextStickerView) photoPanel.getChildAt(i)).setBitmap(bitmap, false);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (!stickerUpdated) {
                        buildBitmapText(bitmap);
                    }
                } else {
                    setTextViewEditDisabled();
                }

            } else if (item.getItemId() == android.R.id.home) {
                setTextViewEditDisabled();
            }
            // Runs after both check and home: the text panel closes and the keyboard hides whether
            // or not anything was committed.
            textPanel.setVisibility(View.GONE);
            editMode = NoneMode;
            title.setText(getResources().getString(R.string.editphoto));
            setControlsEnabled(true);
            hideKeyboard();
        } else if (editMode == BlurMode) {
            if (item.getItemId() == R.id.menu_crop) {
                // Check commits the last finished blur into the GPU view, if any. Home discards it.
                if (blurredBitmap != null) {
                    gpuImageView.setImage(blurredBitmap);
                }
            }
            // Runs for check and for home alike; only check above has used the result.
            blurPanel.setVisibility(View.GONE);
            blurImageView.setVisibility(View.GONE);
            editMode = NoneMode;
            title.setText(getResources().getString(R.string.editphoto));
            setControlsEnabled(true);
        } else if (editMode == AdjustMode) {
            // Check copies the live steps into the saved copy; any other item restores the saved
            // steps and reapplies the filters.
            if (item.getItemId() == R.id.menu_crop) {
                savedExposure = exposureAdjSteps;
                savedContrast = contrastAdjSteps;
                savedHighlight = highlightAdjSteps;
                savedShadow = shadowAdjSteps;
                savedSharpen = sharpenAdjSteps;
                savedTemperature = temperatureAdjSteps;
                savedVignette = vignetteAdjSteps;
            } else {
                exposureAdjSteps = savedExposure;
                contrastAdjSteps = savedContrast;
                highlightAdjSteps = savedHighlight;
                shadowAdjSteps = savedShadow;
                sharpenAdjSteps = savedSharpen;
                temperatureAdjSteps = savedTemperature;
                vignetteAdjSteps = savedVignette;
                applyEffect();
            }
            controlLayout.setVisibility(View.VISIBLE);
            thumbList.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            rlxSlider.setVisibility(View.GONE);
            editMode = NoneMode;
            adjustMode = 0;
            title.setText(getResources().getString(R.string.editphoto));
            setControlsEnabled(true);
        }

        // Every path leaves the item showing the save icon, matching NoneMode.
        cropMenuItem.setIcon(saveIcon);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows either the spinner or the save/check item, never both; invalidateOptionsMenu after a
     * change of isLoading makes this run again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cropMenuItem = menu.findItem(R.id.menu_crop);
        cropMenuItem.setVisible(!isLoading);
        menu.findItem(R.id.menu_loader).setVisible(isLoading);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == saveRequestCode) {
            // One permission is requested, so only the first result is checked. A denial ends here
            // without saving or showing a message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestWritePermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs the save flow around the menu spinner. onPreExecute shows the spinner, doInBackground
     * returns saveInBackground's "", and onPostExecute calls onSaveComplete on the UI thread,
     * which writes the file through saveImageToStorage and takes its path from that call.
     */
    class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return saveInBackground(params);
        }

        protected String saveInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String path) {
            onSaveComplete(path);
        }

        @Override
        protected void onPreExecute() {
            // Swaps the save item for the spinner until onSaveComplete clears the flag.
            isLoading = true;
            invalidateOptionsMenu();
        }

        /**
         * The path parameter is not read. savedImagePath comes from saveImageToStorage, and ""
         * leads to the error toast; otherwise an ad is shown and the save screen is opened with
         * the file path as the intent data.
         */
        protected void onSaveComplete(String path) {
            savedImagePath = saveImageToStorage();
            isLoading = false;
            invalidateOptionsMenu();
            if (savedImagePath.equals("")) {
                Toast.makeText(Secure_PhotoEdit_Activity_Master_.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                AdManager.showAd(Secure_PhotoEdit_Activity_Master_.this);
                Intent resultIntent = new Intent().setClass(Secure_PhotoEdit_Activity_Master_.this, Secure_ImageSave_Activity_Master_.class);
                // Uri.parse on an absolute path gives a URI with no scheme, whose path is the file
                // path.
                resultIntent.setData(Uri.parse(savedImagePath));
                startActivity(resultIntent);
            }
        }
    }

    /**
     * Produces the blur preview for one mask position, given as the mask's top-left corner, which
     * startBlurAtTouch has already clamped. onPreExecute and onPostExecute toggle blurReady so
     * that only one task runs from touches at a time.
     */
    class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        private int offsetX;
        private int offsetY;

        public BlurTask(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Any exception gives a null result, which onPostExecute shows as an empty image and
            // stores as no blur.
            try {
                // The region is cut from fullBitmap before the blurred copy is produced. It is then
                // drawn back at the same offset, so that area keeps the pixels of fullBitmap.
                Bitmap bitmap = BitmapScaler.maskRegion(fullBitmap, maskBitmap, offsetX, offsetY);
                // onPostExecute stores the result in blurredBitmap, which the check button in
                // BlurMode hands to gpuImageView, so it holds only a finished result.
                Bitmap blurred = com.b.a.a_2.a(fullBitmap, 8);
                // draw the sharp masked region back over the blurred copy
                new Canvas(blurred).drawBitmap(bitmap, offsetX, offsetY, new Paint());
                // Recycled only after drawBitmap has copied it onto blurred. Drawing a
                // recycled bitmap throws.
                bitmap.recycle();
                return blurred;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work starts, so touches arriving in
            // between are dropped.
            blurReady = false;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            blurImageView.setImageBitmap(bitmap);
            // Kept for the check button in blur mode; a null result leaves nothing to commit.
            blurredBitmap = bitmap;
            // Lets the next touch on blurImageView start another task.
            blurReady = true;
        }
    }
}
