/*
 * Drives the scan entry of the main screen end to end with Robolectric shadows: the scan activity
 * is built from the intent that the main screen recorded, fed a synthetic camera frame, and its
 * result is handed back by hand. The first pass scans a code with the inch_ prefix, walks through
 * the class tree to bind the device, and checks the server's devices table and the toast. The
 * second pass scans a plain code and checks the sign-in dialog and the server's signs table. frame
 * renders the QR code into an NV21 buffer that matches the shadow camera's preview size.
 */
package com.torsalix.school.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torsalix.publicschool.R;
import com.torsalix.school.ui.HomeNoticeActivityTest;
import com.torsalix.school.ui.MainTabActivity;
import com.torsalix.school.ui.SchoolTreeActivity;
import com.torsalix.school.ui.StartTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23 from the messages tab's "扫一扫": the scanner reads a QR code from the camera's preview frame; an inch_ code binds
 * that display device to the class chosen, any other code signs the teacher in.
 */
public class ScanTest extends StartTest {

    @Test
    public void scanBindsDeviceOrSignsIn() throws Exception {
        // main() comes from StartTest and gives the running main screen.
        MainTabActivity main = main();
        ((LinearLayout) main.findViewById(R.id.mt_bottomLayout)).getChildAt(1).performClick();
        ViewPager pager = main.findViewById(R.id.mf_viewPager);
        // The adapter is set asynchronously after the tab switch, so page 0 can't be instantiated
        // before it exists.
        waitFor(() -> pager.getAdapter() != null);
        // Page 0 is inflated into a throwaway parent just to reach its grid; child 1 of the grid
        // is the scan entry.
        View scanMenu = ((GridLayout) pager.getAdapter().instantiateItem(new FrameLayout(main), 0)).getChildAt(1);

        scanMenu.performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // CaptureActivity itself from the recorded intent.
        ShadowActivity.IntentForResult forScan = shadowOf(main).getNextStartedActivityForResult();
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, forScan.intent).setup().get();
        // Delivers the frame through the shadow camera's preview callback; decoding it sets the
        // scanner's result intent.
        shadowOf(scan.camera).invokePreviewCallback(frame("inch_D100"));
        // Hands the scanner's result back to the main screen by hand, which then starts the class
        // tree for a result.
        shadowOf(main).receiveResult(forScan.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        ShadowActivity.IntentForResult forTree = shadowOf(main).getNextStartedActivityForResult();
        SchoolTreeActivity tree = Robolectric.buildActivity(SchoolTreeActivity.class, forTree.intent).setup().get();
        LinearLayout classes = tree.findViewById(R.id.st_contentLayout);
        // Classes load asynchronously into the tree.
        waitFor(() -> classes.getChildCount() > 0);
        HomeNoticeActivityTest.classRow(classes, "3002").findViewById(R.id.ti_chooseChx).performClick();
        tree.findViewById(R.id.tl_actionView).performClick();
        // Choosing the class opens a confirm dialog; only its OK returns the choice to the tree's
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_okBtn).performClick();
        shadowOf(main).receiveResult(forTree.intent, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
        // The binding request is asynchronous, so the device row appears only after the looper has
        // run it.
        waitFor(() -> server.store().find("devices", "guid", "D100") != null);
        assertEquals("3002", server.store().find("devices", "guid", "D100").getString("classid"));
        waitFor(() -> "设备已绑定到一年级2班".equals(ShadowToast.getTextOfLatestToast()));

        scanMenu.performClick();
        forScan = shadowOf(main).getNextStartedActivityForResult();
        scan = Robolectric.buildActivity(CaptureActivity.class, forScan.intent).setup().get();
        // A code without the inch_ prefix takes the sign-in branch instead.
        shadowOf(scan.camera).invokePreviewCallback(frame("GATE-01"));
        shadowOf(main).receiveResult(forScan.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        // The latest dialog may still be one from the earlier steps, so the wait also requires the
        // sign-in dialog's name view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.sd_nameView) != null);
        assertEquals("王建国  老师", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sd_nameView)).getText().toString());
        assertEquals("1", server.store().find("signs", "sn", "GATE-01").getString("userid"));
    }

    /** A preview frame (NV21, the camera's preview size) showing the QR code of text. */
    static byte[] frame(String text) throws Exception {
        // Opens the camera through its shadow only to read the preview size that the scanner will
        // decode at.
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 takes width*height luma bytes plus half as many chroma bytes; a 640×480 preview,
        // for example, gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All-white luma, so only the QR modules drawn below are dark.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Writes the 240×240 code into the luma plane at offset (100,100), so the preview
                // must be at least 340 pixels in each direction; dark modules become 0.
                frame[(y + 100) * size.width + x + 100] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
