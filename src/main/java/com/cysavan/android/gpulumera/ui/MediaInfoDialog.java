/*
 * Builds a dialog that lists a photo's or video's metadata as label and value rows. setupViews
 * runs loadExifInfo, which opens an ExifInterface and, for videos, a MediaMetadataRetriever. It
 * then appends rows in a fixed order: name, extension and size, then date, resolution and rotation
 * (plus duration for video), camera fields, location, ISO and finally the path. An InfoItem reads
 * each field from one source, and it becomes valid only when its load reaches the end without
 * returning early or throwing. showInfoItem appends only valid items, and locations are turned
 * into an address line with the platform Geocoder.
 */
package com.cysavan.android.gpulumera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b360.base.util.log.Logger;
import com.b360.base.ui.BaseDialog;
import com.b360.base.ui.LetterSpacingTextView;
import com.b360.base.ui.RippleRelativeLayout;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.FontManager;
import com.cysavan.android.gpulumera.util.LocationService;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaInfoDialog extends BaseDialog {

    /**
     * Container the rows are appended to. It is found in setupViews, and while it is null
     * addInfoRow inflates rows but drops them.
     */
    private LinearLayout infoList;
    /**
     * Path of the media file; it feeds ExifInterface, the retriever, the MediaStore query, the
     * name and size rows and the last row.
     */
    private String filePath = null;
    /**
     * Selects the video branch: the retriever for duration, resolution, rotation and location, and
     * the purple ripple color.
     */
    private boolean isVideo = false;
    /**
     * Cached in the constructor so resString can look up labels.
     */
    private Resources res;

    /**
     * Only stores the path and type; nothing is read here, and loading happens in setupViews.
     */
    public MediaInfoDialog(Context p_context, String filePath, boolean isVideo) {
        super(p_context);

        // Both buttons only dismiss the dialog; no result is reported.
        setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick(BaseDialog dialog) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegativeClick(BaseDialog dialog) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
        this.filePath = filePath;
        this.isVideo = isVideo;
        res = p_context.getResources();
    }

    //레이아웃 설정
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_info;
    }

    private String resString(@StringRes int p_id) {
        return res.getString(p_id);
    }

    /**
     * Holds one label and value read from a single source and key. Each constructor loads at once,
     * and the item counts as valid only if that load reaches its final assignment.
     */
    private class InfoItem {
        private boolean valid = false;
        private String label = null;
        private String value = null;

        public InfoItem(Cursor p_cursor, String p_key) {
            loadFromCursor(p_cursor, p_key);
        }

        public InfoItem(ExifInterface p_exif, String p_key) {
            loadFromExif(p_exif, p_key);
        }

        public InfoItem(MediaMetadataRetriever p_retriever, int p_key) {
            loadFromRetriever(p_retriever, p_key);
        }

        public boolean isValid() {
            return valid;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        /**
         * Only the MediaStore latitude key is handled; any other key leaves label and value null
         * but still marks the item valid. A null cursor throws inside the try and leaves the item
         * invalid.
         */
        private void loadFromCursor(Cursor p_cursor, String p_key) {
            try {
                switch (p_key) {
                    case MediaStore.Video.VideoColumns.LATITUDE:
                        // Reads only the next row, so with a fresh cursor this is the first
                        // matching MediaStore row. With no row, the item stays invalid.
                        if (p_cursor.moveToNext()) {
                            // Columns are fetched by name, so a missing column throws and the item
                            // stays invalid.
                            double lat = p_cursor.getDouble(p_cursor.getColumnIndexOrThrow("LATITUDE"));
                            double lon = p_cursor.getDouble(p_cursor.getColumnIndexOrThrow("LONGITUDE"));
                            String address = reverseGeocode(lat, lon);

                            if (null == address || address.isEmpty()) {
                                return;
                            }
                            value = address;
                            label = resString(R.string.slider_camera_location);
                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                valid = true;
            } catch (Exception e) { }
        }

        /**
         * Handles width (which also reads height), location, rotation and duration. A key not
         * listed falls through the switch and yields a valid item with a null label and value.
         */
        private void loadFromRetriever(MediaMetadataRetriever p_retriever, int p_key) {
            try {
                switch (p_key) {
                    case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                        String width = p_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = p_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                        // If either dimension is missing the load ends early, so no resolution row
                        // appears.
                        if (null == width || null == height || width.isEmpty() || height.isEmpty()) {
                            return;
                        }
                        label = resString(R.string.dialog_info_resolution);
                        value = width + "X" + height;
                        break;
                    case MediaMetadataRetriever.METADATA_KEY_LOCATION:
                        String location = p_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                        Logger.log("HJ", "address : " + location);
                        // Matches two signed decimals back to back, as in a string such as
                        // "+37.5665+126.9780/", which splits into the groups "+37.5665" and
                        // "+126.9780".
                        String regex = "([+-]?\\d+\\.?\\d+)([+-]?\\d+\\.?\\d+)";
                        Pattern pattern = Pattern.compile(regex);
                        // If the retriever has no location, location is null and this throws, which
                        // leaves the item invalid so the caller falls back to MediaStore.
                        Matcher matcher = pattern.matcher(location);

                        if (matcher.find()) {
                            double latitude = Double.parseDouble(matcher.group(1));
                            double longitude = Double.parseDouble(matcher.group(2));
                            value = reverseGeocode(latitude, longitude);
                        }

                        // No match, or a null geocoder result, leaves the item invalid, so the
                        // MediaStore fallback runs.
                        if (null == value) {
                            return;
                        } else {
                            label = resString(R.string.slider_camera_location);
                        }
                        break;
                    case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                        String rotation = p_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                        if (null == rotation || rotation.isEmpty()) {
                            return;
                        }
                        label = resString(R.string.dialog_info_rotate);
                        value = rotation;
                        break;
                    case MediaMetadataRetriever.METADATA_KEY_DURATION:
                        String timeStr = p_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                        if (null == timeStr || timeStr.isEmpty()) {
                            return;
                        }
                        // A non-numeric string throws here, and the item stays invalid.
                        long timeInmillisec = Long.parseLong( timeStr );
                        // Milliseconds are rounded to whole seconds: 1500 becomes 2 and 1499
                        // becomes 1.
                        long duration = Math.round(timeInmillisec / 1000.f);
                        label = resString(R.string.dialog_info_length);

                        // For example, 3725400 ms gives 3725 s, which is hours 1, minutes (3725 -
                        // 3600) / 60 = 2 and seconds 5, so the value is "01:02:05"; 95000 ms gives
                        // "01:35". A duration of zero or less keeps the label but leaves the value
                        // null, while the item stays valid.
                        if (0 < timeInmillisec) {
                            long hours = duration / 3600;
                            long minutes = (duration - hours * 3600) / 60;
                            long seconds = duration - (hours * 3600 + minutes * 60);
                            if (0 == hours) {
                                value = String.format("%02d:%02d", minutes, seconds);
                            } else {
                                value = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                            }
                        }
                        break;
                }
                valid = true;
            } catch (Exception e) { }
        }

        /**
         * A null ExifInterface throws at the first access, so every EXIF item is invalid when the
         * file could not be opened.
         */
        private void loadFromExif(ExifInterface p_exif, String p_key) {
            try {
                switch (p_key) {
                    case ExifInterface.TAG_ORIENTATION:
                        // A missing tag reads as normal. Only the three pure rotations map to
                        // degrees; normal, flipped and transposed values all show 0, so this row
                        // appears even without the tag.
                        int orientation = p_exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int rot = 0;
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rot = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rot = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rot = 270;
                                break;
                        }
                        label = resString(R.string.dialog_info_rotate);
                        value = rot + "";
                        break;
                    case ExifInterface.TAG_FOCAL_LENGTH:
                        String focal = p_exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);

                        // The focal length is a rational string; without a slash the row is
                        // skipped.
                        if (null == focal || !focal.contains("/")) {
                            return;
                        }
                        String[] focalSplit = focal.split("/");
                        // For example, "4200/1000" gives 4.2 and the value "4.2mm"; parts that are
                        // not whole numbers throw and leave the item invalid.
                        float focalValue = Integer.parseInt(focalSplit[0]) / (float) Integer.parseInt(focalSplit[1]);
                        value = focalValue + "mm";
                        label = resString(R.string.dialog_info_focal_length);
                        break;
                    case ExifInterface.TAG_IMAGE_WIDTH:
                        // Zero is the default for a missing tag, so an absent or zero dimension
                        // skips the row. The height comes from the image length tag.
                        int iWidth = p_exif.getAttributeInt( ExifInterface.TAG_IMAGE_WIDTH, 0);
                        int iHeight = p_exif.getAttributeInt( ExifInterface.TAG_IMAGE_LENGTH, 0);

                        if (0 == iWidth || 0 == iHeight) {
                            return;
                        }
                        label = resString(R.string.dialog_info_resolution);
                        value = iWidth + "X" + iHeight;
                        break;
                    case ExifInterface.TAG_GPS_LATITUDE:
                        String lat = p_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String lon = p_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

                        // Both coordinates are needed before conversion and geocoding.
                        if (null == lat || null == lon) {
                            return;
                        }
                        // The reference tags give the hemisphere: south and west are negative.
                        double latSign = "S".equals(p_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)) ? -1 : 1;
                        double lonSign = "W".equals(p_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)) ? -1 : 1;
                        value = reverseGeocode(latSign * LocationService.convertToDegree(lat), lonSign * LocationService.convertToDegree(lon));
                        label = resString(R.string.slider_camera_location);
                        break;
                    case ExifInterface.TAG_WHITE_BALANCE:
                        String wb = p_exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);

                        if (null == wb) {
                            return;
                        }
                        // Per EXIF, WhiteBalance 0 means auto and 1 means manual.
                        if (wb.equalsIgnoreCase("0")) {
                            value = resString(R.string.auto);
                        } else {
                            value = resString(R.string.manual);
                        }
                        label = resString(R.string.slider_white_balance);
                        break;
                    default:
                        // Tags without their own case are shown as the raw attribute string; a
                        // missing tag skips the row.
                        value = p_exif.getAttribute(p_key);

                        if (null == value) {
                            return;
                        }
                        // Only these tags get a label; any other key would produce a valid row
                        // whose label is null.
                        switch (p_key) {
                            case ExifInterface.TAG_DATETIME:
                                label = resString(R.string.date);
                                break;
                            case ExifInterface.TAG_MAKE:
                                label = resString(R.string.shared_manufacturer);
                                break;
                            case ExifInterface.TAG_MODEL:
                                label = resString(R.string.shared_model);
                                break;
                            case ExifInterface.TAG_F_NUMBER:
                                label = resString(R.string.dialog_info_f);
                                break;
                            case ExifInterface.TAG_EXPOSURE_TIME:
                                label = resString(R.string.exposure_time);
                                break;
                            case ExifInterface.TAG_ISO_SPEED_RATINGS:
                                label = resString(R.string.dialog_info_iso);
                                break;
                        }
                        break;
                }
                valid = true;
            } catch (Exception e) { }
        }

        /**
         * Looks up at most one address and returns its first address line, or null when the lookup
         * throws an IOException. An empty or null result makes the next access throw, which the
         * calling load catches, leaving the item invalid.
         */
        private String reverseGeocode(double lat, double lon) {
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            String address = null;

            List<Address> addrList = null;
            try {
                addrList = geocoder.getFromLocation(lat, lon, 1);
            } catch (IOException e) {
                return address;
            }

            address = addrList.get(0).getAddressLine(0);
            addrList.get(0).getLocality();
            addrList.get(0).getAdminArea();
            addrList.get(0).getCountryName();
            addrList.get(0).getPostalCode();
            addrList.get(0).getFeatureName();

            return address;
        }

        /**
         * Clears the text after its row has been added; validity is not cleared.
         */
        public void reset() {
            label = null;
            value = null;
        }
    }

    /**
     * Each add method builds an item for one key and returns whether a row was appended.
     * loadExifInfo uses that result to choose the MediaStore fallback for video location.
     */
    private boolean addCursorItem(Cursor p_cursor, String p_key) {
        return showInfoItem(new InfoItem(p_cursor, p_key));
    }

    private boolean addRetrieverItem(MediaMetadataRetriever p_retriever, int p_key) {
        return showInfoItem(new InfoItem(p_retriever, p_key));
    }

    private boolean addExifItem(ExifInterface p_exif, String p_key) {
        return showInfoItem(new InfoItem(p_exif, p_key));
    }

    /**
     * Returns true only for a valid item, after appending its row; a null or invalid item adds
     * nothing.
     */
    private boolean showInfoItem(InfoItem p_item) {
        boolean added = false;

        if (null != p_item && p_item.isValid()) {
            addInfoRow(p_item.getLabel(), p_item.getValue());
            p_item.reset();
            added = true;
        }
        return added;
    }

    /**
     * Inflates one row, fills the label and value, and applies the content font. When resizing is
     * needed it also sets the bottom padding. Rows appear in the order of the calls.
     */
    private void addInfoRow(String p_label, String p_value) {
        View infoRow = getLayoutInflater().inflate(R.layout.info_row, null, false);
        View rootLayout = infoRow.findViewById(R.id.root_layout);
        LetterSpacingTextView label = rootLayout.findViewById(R.id.label);
        LetterSpacingTextView value = rootLayout.findViewById(R.id.value);
        label.setText(p_label);
        value.setText(p_value);
        styleHelper.applyFont(FontManager.primaryFont, R.dimen.infoList_content_textSize, new TextView[]{label, value});
        if (styleHelper.isResizeRequired()) {
            rootLayout.setPadding(rootLayout.getPaddingLeft(), rootLayout.getPaddingTop(),
                rootLayout.getPaddingRight(), (int) styleHelper.getDimension(R.dimen.tooltip_frame_light));
        }
        if (null != infoList) {
            infoList.addView(infoRow);
        }
    }

    //위젯 설정
    @Override
    protected void setupViews() {
        // The dialog itself handles clicks on the positive button, through the ripple listener
        // when the view supports it.
        clickView = findViewById(R.id.button_positive);
        if (null != clickView) {
            if (clickView instanceof RippleRelativeLayout) {
                ((RippleRelativeLayout) clickView).setOnClickRippleListener(this);
            } else {
                clickView.setOnClickListener(this);
            }
        }

        // infoList must be found before loadExifInfo, because every row is appended to it; the
        // title is looked up inside that list.
        infoList = (LinearLayout) rootView.findViewById(R.id.info_list);
        titleView = infoList.findViewById(R.id.dialog_title);

        applyTitle();

        loadExifInfo();

        // Video dialogs use a fixed purple ripple, and photos use the app-wide color.
        if (null != clickView && clickView instanceof RippleRelativeLayout) {
            ((RippleRelativeLayout) clickView).setRippleColor(isVideo ? 0xFFB892D0 : AppConfig.rippleColor);
        }
    }

    private void applyTitle() {
        if (null != titleView) {
            if (isVideo) {
                titleView.setText("Video Info");
            } else {
                titleView.setText("Photo Info");
            }
            titleView.setTextColor(Color.parseColor("#454545"));
        }
    }

    /**
     * When resizing is needed, margins and paddings of the list, title and button come from
     * dimension resources. It dereferences infoList, titleView and clickView, which setupViews
     * assigns.
     */
    @Override
    protected void adjustLayout() {
        styleHelper.applyFont(FontManager.primaryFont, R.dimen.infoList_title_textSize, new TextView[]{titleView});
        if (styleHelper.isResizeRequired()) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) infoList.getLayoutParams();
            lp.topMargin = lp.leftMargin = lp.rightMargin = (int) styleHelper.getDimension(R.dimen.console_anchor_button_margin);
            infoList.setLayoutParams(lp);

            lp = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            lp.bottomMargin = (int) styleHelper.getDimension(R.dimen.console_anchor_button_margin);
            titleView.setLayoutParams(lp);

            int vPadding = (int) styleHelper.getDimension(R.dimen.tooltip_frame_dark);
            int hPadding = (int) styleHelper.getDimension(R.dimen.notify_panel_notification_icon_bg);
            clickView.setPadding(hPadding, vPadding, hPadding, vPadding);

            lp = (ViewGroup.MarginLayoutParams) clickView.getLayoutParams();
            lp.bottomMargin = (int) styleHelper.getDimension(R.dimen.notification_tile_bg);
            lp.rightMargin = (int) styleHelper.getDimension(R.dimen.notification_template_icon_low_bg);
            clickView.setLayoutParams(lp);
        }
    }

    private void loadExifInfo() {
        ExifInterface exif = null;
        try {
            // Failure to open EXIF is swallowed, and exif stays null.
            exif = new ExifInterface(filePath);
        } catch (Exception e) { }

        // dismiss() does not return from this method: loading continues, the name and size rows
        // are still built, and every EXIF item fails inside its try and is skipped.
        if (null == filePath || null == exif) {
            dismiss();
        }

        MediaMetadataRetriever retriever = null;
        try {
            // The retriever is assigned before setDataSource, so a failing source still leaves a
            // non-null retriever, which is released at the end.
            if (isVideo) {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
            }
        } catch (Exception e) { }
        // Name, extension and size come from the path alone, so they appear even when the EXIF and
        // retriever reads fail.
        loadFileName();
        loadFileSize();

        addExifItem(exif, ExifInterface.TAG_DATETIME);

        // A video without a retriever falls back to EXIF width and orientation, like a photo.
        if (isVideo && null != retriever) {
            addRetrieverItem(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            addRetrieverItem(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            addRetrieverItem(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } else {
            addExifItem(exif, ExifInterface.TAG_IMAGE_WIDTH);
            addExifItem(exif, ExifInterface.TAG_ORIENTATION);
        }

        // 브랜드
        addExifItem(exif, ExifInterface.TAG_MAKE);
        // 모델명
        addExifItem(exif, ExifInterface.TAG_MODEL);
        // 초점길이
        addExifItem(exif, ExifInterface.TAG_FOCAL_LENGTH);
        // 화이트밸런스
        addExifItem(exif, ExifInterface.TAG_WHITE_BALANCE);
        // 조리개수치
        addExifItem(exif, ExifInterface.TAG_F_NUMBER);
        // 노출시간정보
        addExifItem(exif, ExifInterface.TAG_EXPOSURE_TIME);

        // Video location comes from the retriever first. A null retriever, no match or no address
        // makes that item invalid and triggers a MediaStore lookup by file path.
        if (isVideo) {
            if (!addRetrieverItem(retriever, MediaMetadataRetriever.METADATA_KEY_LOCATION)) {
                String[] projection = { MediaStore.Video.VideoColumns.LATITUDE, MediaStore.Video.VideoColumns.LONGITUDE };
                String selection = MediaStore.Video.VideoColumns.DATA + "=?";
                String[] selectionArgs = { String.valueOf(filePath) };
                // The cursor can be null; addCursorItem then yields an invalid item, and the null
                // check below skips close.
                Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, null);
                addCursorItem(cursor, MediaStore.Video.VideoColumns.LATITUDE);
                if (null != cursor) {
                    cursor.close();
                }
            }
        } else {
            addExifItem(exif, ExifInterface.TAG_GPS_LATITUDE);
        }

        // iso
        addExifItem(exif, ExifInterface.TAG_ISO_SPEED_RATINGS);
        // The last row shows the full path, whatever else failed.
        addInfoRow(resString(R.string.auth_timeout_progress), filePath);
        // Released only after every retriever item has been read.
        if (null != retriever) {
            try {
                retriever.release();
            } catch (IOException e) { }
        }
    }

    /**
     * file.length() is 0 for a missing file, so such a file still shows a size of "0".
     */
    private void loadFileSize() {
        try {
            File file = new File(filePath);
            String sizeStr = formatFileSize(file.length());
            if (!sizeStr.isEmpty()) {
                addInfoRow(resString(R.string.export), sizeStr);
            }
        } catch (Exception e) { }
    }

    /**
     * Picks the largest power of 1024 not above the size. For 1536000 bytes,
     * log10(1536000)/log10(1024) is about 2.05, giving index 2, and 1536000 / 1048576 is about
     * 1.4648, formatted as "1.46 MB"; 500 gives "500 Byte". Zero or negative returns "0" with no
     * unit. At 1024^5 bytes or more the index passes the last unit and throws, which loadFileSize
     * catches, so no size row appears.
     */
    public String formatFileSize(long size) {
        if (size <= 0) return "0";
        String[] units = new String[] { "Byte", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * For "/sdcard/DCIM/IMG_01.jpg" the name is "IMG_01" and the extension "jpg" is shown as
     * "jpeg". A name with no dot throws at the name substring, so neither row is added; a path
     * with no slash is used whole.
     */
    private void loadFileName() {
        try {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            String name = fileName.substring(0, fileName.lastIndexOf("."));
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            extension = extension.replace("jpg", "jpeg");

            // An empty name, as for ".jpg", skips only the name row.
            if (!name.isEmpty()) {
                addInfoRow(resString(R.string.title_user_preference), name);
            }
            if (null != extension && !extension.isEmpty()) {
                addInfoRow(resString(R.string.music_select_filename_header), extension);
            }
        } catch (Exception e) { }
    }
}
