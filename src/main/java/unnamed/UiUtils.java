/*
 * Static helpers that bundle short call chains for activities and fragments: string and builder
 * concatenation, translated text for views and dialogs, map markers, overlays and polylines, popup
 * and paint setup, screen-offset arithmetic, and the interpolation used by GammaColorEvaluator.
 * Several helpers act on their first arguments and then return a fresh or partly filled builder
 * for the caller's next string. The class has no fields, so no call depends on an earlier one.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.measurement.internal.zzfl;
import com.rennobex.FishTrackerApplication;
import com.rennobex.HomeTVActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.xmlpull.v1.XmlPullParser;

public class UiUtils {

    /**
     * The returned string includes whatever the builder held before this call.
     */
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder stringBuilder, String str) {
        stringBuilder.append(parser.getPositionDescription());
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    /**
     * Draws line with its origin at (a, b) and returns a new empty StringBuffer, unrelated to the
     * drawn text.
     */
    public static StringBuffer drawText(Canvas canvas, String line, float a, float b, Paint paint) {
        canvas.drawText(line, a, b, paint);
        return new StringBuffer();
    }

    public static StringBuffer toStringBuffer(String str) {
        return new StringBuffer().append(str);
    }

    /**
     * Uses translateForCurrentUser, a different Translations lookup from the
     * translateToCurrentLanguage used by setTextById, and returns a new empty builder.
     */
    public static StringBuilder setTextResource(int resourceId, TextView textView) {
        textView.setText(Translations.getInstance().translateForCurrentUser(resourceId));
        return new StringBuilder();
    }

    /**
     * initialCapacity only pre-sizes the builder here and in the other capacity-taking helpers;
     * longer results grow past it and are never truncated.
     */
    public static StringBuilder concatFour(int initialCapacity, String str, String str2, String str3, String str4) {
        return new StringBuilder(initialCapacity).append(str).append(str2).append(str3).append(str4);
    }

    /**
     * The returned builder already holds prefix, so the caller can append the rest after it.
     */
    public static StringBuilder setDialogTitle(AlertDialog.Builder builder, String title, String prefix) {
        builder.setTitle(title);
        return new StringBuilder().append(prefix);
    }

    public static StringBuilder newStringBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder concatWithDouble(String str, double v, String str2, String str3) {
        return new StringBuilder().append(str).append(v).append(str2).append(str3);
    }

    /**
     * Multiplies before dividing in int arithmetic: 100 * 720 / 1080 + 10 = 66 + 10 = 76. A
     * screenWidth of 0 throws ArithmeticException, and a large product can overflow.
     */
    public static int scaleOffset(int width, int windowWidth, int screenWidth, int base) {
        return width * windowWidth / screenWidth + base;
    }

    public static StringBuilder concatWithInt(String str, int n, String str2) {
        return new StringBuilder().append(str).append(n).append(str2);
    }

    public static StringBuilder concatTwo(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static GeoPoint clearOverlaysAndCreatePoint(MapView mapView, double lat, double lng) {
        // Every overlay is removed before the caller adds new ones.
        mapView.getOverlays().clear();
        return new GeoPoint(lat, lng);
    }

    public static void addGeoPoint(double lat, double lng, ArrayList<GeoPoint> geoPoints) {
        geoPoints.add(new GeoPoint(lat, lng));
    }

    public static void appendCoordinate(double value, boolean signed, StringBuffer stringBuffer, String suffix) {
        stringBuffer.append(GeoFormat.formatDegreesMinutes(value, signed));
        stringBuffer.append(suffix);
    }

    /**
     * Each coordinate gets its own flag; separator goes between them, and nothing follows lng.
     */
    public static void appendCoordinatePair(double lat, boolean positive, StringBuffer stringBuffer, String separator, double lng, boolean negative) {
        stringBuffer.append(GeoFormat.formatDegreesMinutes(lat, positive));
        stringBuffer.append(separator);
        stringBuffer.append(GeoFormat.formatDegreesMinutes(lng, negative));
    }

    public static void setTextById(int resourceId, TextView textView) {
        // translateToCurrentLanguage yields an int (setDialogMessage returns it as one), so
        // setText resolves it as a string resource id.
        textView.setText(Translations.getInstance().translateToCurrentLanguage(resourceId));
    }

    public static void configurePaint(Paint paint, Paint.Cap cap, float width, float radius, boolean antiAlias) {
        paint.setStrokeCap(cap);
        paint.setStrokeWidth(width);
        // CornerPathEffect rounds sharp path corners with the given radius.
        paint.setPathEffect(new CornerPathEffect(radius));
        paint.setAntiAlias(antiAlias);
    }

    public static void setupPopup(PopupWindow popupWindow, int w, int h, boolean focusable, boolean outsideTouchable) {
        popupWindow.setWidth(w);
        popupWindow.setHeight(h);
        popupWindow.setFocusable(focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);
    }

    /**
     * The view's old text is appended after the builder's content: builder "A", text "B" and str
     * "C" leave the view showing "ABC".
     */
    public static void appendToView(TextView textView, StringBuilder stringBuilder, String str) {
        stringBuilder.append(textView.getText());
        stringBuilder.append(str);
        textView.setText(stringBuilder.toString());
    }

    /**
     * Returns the translated label id for the caller to hand to a button setter; no button is
     * added to the builder here.
     */
    public static int setDialogMessage(int messageResourceId, AlertDialog.Builder builder, boolean cancelable, int buttonResourceId) {
        builder.setMessage(Translations.getInstance().translateToCurrentLanguage(messageResourceId));
        builder.setCancelable(cancelable);
        return Translations.getInstance().translateToCurrentLanguage(buttonResourceId);
    }

    /**
     * logInfo, logError and logDebug differ only in which accessor after zzat(), namely zzb, zze
     * or zzk, receives the string.
     */
    public static void logInfo(zzfl logger, String str) {
        logger.zzat().zzb().zza(str);
    }

    public static void logError(zzfl logger, String str) {
        logger.zzat().zze().zza(str);
    }

    public static void logDebug(zzfl logger, String str) {
        logger.zzat().zzk().zza(str);
    }

    public static void launchActivity(HomeTVActivity homeTVActivity, Class cls) {
        Context context = homeTVActivity;
        homeTVActivity.startActivity(new Intent(context, cls));
    }

    public static void setButtonColor(TrackMapFragment trackMapFragment, int colorResourceId, Button button) {
        // getActivity() is null when the fragment is detached, and then this throws
        // NullPointerException.
        button.setBackgroundColor(trackMapFragment.getActivity().getResources().getColor(colorResourceId));
    }

    public static void setupMarker(GeoEvent geoEvent, Marker marker, BitmapDrawable bitmapDrawable, MapMarkerOverlay mapMarkerOverlay) {
        marker.setPosition(geoEvent.toGeoPoint());
        marker.setIcon(bitmapDrawable);
        marker.setOnMarkerClickListener(mapMarkerOverlay);
    }

    public static double readDouble(EditText editText) {
        return GeoFormat.parseDoubleSafe(editText.getText().toString());
    }

    public static void addLabeledItem(String label, int value, ArrayAdapter adapter) {
        adapter.add(label + value);
    }

    /**
     * The parsed number is divided by denominator and multiplied by numerator in double arithmetic
     * before going to dmsToDecimal: "30" with denominator 60 and numerator 1 passes 0.5. A
     * denominator of 0 gives Infinity or NaN, not an exception.
     */
    public static double readScaledValue(EditText editText, double denominator, double numerator, double scale, double value) {
        return GeoFormat.dmsToDecimal(scale, value, GeoFormat.parseDoubleSafe(editText.getText().toString()) / denominator * numerator);
    }

    public static void setLabeledText(String label, int value, TextView textView) {
        textView.setText(label + value);
    }

    public static AlertDialog.Builder appendAndSetMessage(StringBuilder stringBuilder, int value, AlertDialog.Builder builder, boolean cancelable) {
        stringBuilder.append(value);
        // Returns the dialog builder, not the string builder, for further chaining.
        return builder.setMessage(stringBuilder.toString()).setCancelable(cancelable);
    }

    public static void putPair(String first, String second, SparseArray<Pair<String, String>> sparseArray, int position) {
        // Replaces any pair already stored at position.
        sparseArray.put(position, new Pair<>(first, second));
    }

    public static Paint setPolylineStyle(Polyline polyline, ArrayList<GeoPoint> points, int color) {
        polyline.setPoints(points);
        // The paint is returned so the caller can style it further.
        Paint paint = polyline.getPaint();
        paint.setColor(color);
        return paint;
    }

    public static void appendIntToView(StringBuilder stringBuilder, int value, TextView textView) {
        stringBuilder.append(value);
        textView.setText(stringBuilder.toString());
    }

    public static View setTextAndFind(int resourceId, TextView textView, View parent, int childId) {
        textView.setText(Translations.getInstance().translateToCurrentLanguage(resourceId));
        // The lookup is independent of the text change; findViewById returns null if parent has no
        // such child.
        return parent.findViewById(childId);
    }

    public static int putAndSum(int value, Map map, Object key, int base, int offset) {
        // The sum returned does not depend on the map, and any earlier value for key is replaced.
        map.put(key, Integer.valueOf(value));
        return base + offset;
    }

    public static View inflateLayout(TrackMapFragment trackMapFragment, int layoutResId, ViewGroup parent) {
        // With a non-null parent, this two-argument inflate attaches the new view and returns
        // parent, not the inflated view.
        return LayoutInflater.from(trackMapFragment.getActivity()).inflate(layoutResId, parent);
    }

    public static void appendAndSetView(StringBuilder stringBuilder, int value, String str, TextView textView) {
        stringBuilder.append(value);
        stringBuilder.append(str);
        textView.setText(stringBuilder.toString());
    }

    public static PopupWindow createPopup(View contentView, int width, int height, boolean focusable, View anchor) {
        PopupWindow popup = new PopupWindow(contentView, width, height, focusable);
        // This replaces the constructor's view, so the popup shows anchor rather than contentView.
        popup.setContentView(anchor);
        return popup;
    }

    public static void appendDouble(StringBuilder stringBuilder, String str, double value, String suffix) {
        stringBuilder.append(str);
        stringBuilder.append(value);
        stringBuilder.append(suffix);
    }

    public static CodedException errorResult(JSONException e, int code) {
        e.printStackTrace();
        // Only code is carried over; the JSONException is not attached to the result.
        return new CodedException(code);
    }

    public static void appendAndSet(StringBuilder stringBuilder, String str, TextView textView) {
        stringBuilder.append(str);
        textView.setText(stringBuilder.toString());
    }

    public static Object fromEnd(ArrayList list, int offset) {
        // Offset 1 gives the last element. Offset 0, an offset above the size, or an empty list
        // throws IndexOutOfBoundsException.
        return list.get(list.size() - offset);
    }

    public static void appendThree(StringBuilder stringBuilder, String str, String str2, String str3) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
    }

    public static Object fromEndOfList(List list, int offset) {
        // Same indexing as fromEnd, for any List.
        return list.get(list.size() - offset);
    }

    public static void appendFour(StringBuilder stringBuilder, String str, String str2, String str3, String str4) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
        stringBuilder.append(str4);
    }

    public static String formatPair(int initialCapacity, String str, int value) {
        return new StringBuilder(initialCapacity).append(str).append(value).toString();
    }

    public static void rotateMarker(MapView mapView, float orientation, Marker marker) {
        // Rotation is relative to the map's own turn: orientation 90 on a map turned 30 gives 60.
        marker.setRotation(orientation - mapView.getMapOrientation());
    }

    public static String formatTwoParts(int initialCapacity, String str, int value, String str2) {
        return new StringBuilder(initialCapacity).append(str).append(value).append(str2).toString();
    }

    public static int bottomOffset(Bitmap bitmap, int divisor, int screenBottom) {
        // Integer division drops the remainder: height 51, divisor 2 and screenBottom 800 give 800
        // - 25 = 775.
        return screenBottom - (bitmap.getHeight() / divisor);
    }

    public static float lerp(float startA, float endA, float t, float startB) {
        // The result is startB + (startA - endA) * t: with startA 0.6, endA 0.2, t 0.5 and startB
        // 0.2 it is 0.4.
        return ((startA - endA) * t) + startB;
    }

    public static int rightOffset(Bitmap bitmap, int divisor, int screenRight) {
        // Same arithmetic as bottomOffset, using width and screenRight.
        return screenRight - (bitmap.getWidth() / divisor);
    }

    public static String formatTriple(int initialCapacity, String str, int value1, String str2, int value2) {
        return new StringBuilder(initialCapacity).append(str).append(value1).append(str2).append(value2).toString();
    }

    public static int lengthPlus(String str, int base) {
        // String.valueOf turns null into "null", so lengthPlus(null, 16) returns 20.
        return String.valueOf(str).length() + base;
    }

    public static String concatThree(int initialCapacity, String str, String str2, String str3) {
        return new StringBuilder(initialCapacity).append(str).append(str2).append(str3).toString();
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder stringBuilder) {
        // Any unset adapter or layout manager shows as "null" in the appended text.
        stringBuilder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return stringBuilder.toString();
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String concatStrings3(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendIntAndString(StringBuilder stringBuilder, int value, String str) {
        stringBuilder.append(value);
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    public static String appendTwo(StringBuilder stringBuilder, String str, String str2) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        return stringBuilder.toString();
    }

    public static int centerOffset(int x, int y, int divisor, int screenWidth) {
        // The sum is divided before subtracting: x 100, y 60, divisor 2 and screenWidth 500 give
        // 500 - 80 = 420.
        return screenWidth - ((x + y) / divisor);
    }

    public static String appendThreeStrings(StringBuilder stringBuilder, String str, String str2, String str3) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
        return stringBuilder.toString();
    }

    public static String appendFormatted(DecimalFormat decimalFormat, double value, StringBuilder stringBuilder, String str) {
        stringBuilder.append(String.valueOf(decimalFormat.format(value)));
        stringBuilder.append(str);
        // The speed unit label from FishTrackerApplication always comes last, after str.
        stringBuilder.append(FishTrackerApplication.getSpeedUnitLabel());
        return stringBuilder.toString();
    }
}
