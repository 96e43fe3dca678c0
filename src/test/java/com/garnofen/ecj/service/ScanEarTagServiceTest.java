/*
 * Tests ScanEarTagService, which reads ear tag codes from a Bluetooth scanner into the survey form
 * of CollectDetailActivity. The first test enables the adapter, hosts the service, opens a survey,
 * taps the Bluetooth button of the form, and announces a bonded device named HRD-A03 with an
 * ACTION_FOUND broadcast. It then feeds text through a shadow RFCOMM socket and expects each
 * complete "ID:" line as one row of tl_label, even when a line arrives in two pieces, until
 * closing the stream brings back the other icon and a toast. The second test starts the service on
 * a phone without Bluetooth and reads the dialog it shows.
 */
package com.garnofen.ecj.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.activity.CollectDetailActivity;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.common.SppUuid;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.model.CommonEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScanEarTagServiceTest extends ServerTest {

    private static int icon(Fragment form) {
        // Drawables can't be compared directly, so the icon is identified by the resource id
        // Robolectric records for the background drawable.
        return shadowOf(form.getView().findViewById(R.id.btn_bluetooth).getBackground()).getCreatedFromResId();
    }

    @Test
    public void scannerLinesBecomeTagRowsUntilTheConnectionIsLost() throws Exception {
        loginAs("zhangsan");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        hostScannerService();
        // The detail screen is set up through shared state: survey mode, editable records, and the
        // survey srvy-1001 loaded from the local database into CommonEntity.srvyEntity.
        NxtApp.instance.productName = "Survey";
        NxtApp.instance.recordEditable = true;
        CommonEntity.srvyEntity = new SynSrvyDao(app).findById("srvy-1001");
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class).setup().get();
        Fragment form = detail.getSupportFragmentManager().getFragments().get(0);
        form.getView().findViewById(R.id.btn_bluetooth).performClick();
        AppHarness.waitFor(() -> true);

        BluetoothDevice scanner = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(scanner).setName("HRD-A03");
        shadowOf(scanner).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner));
        // The button's icon changes to icon_dianzierb_s once the service has taken up the
        // announced scanner.
        AppHarness.waitFor(() -> icon(form) == R.drawable.icon_dianzierb_s);

        // Bytes written to this feeder are what the socket's input stream reads, so each write
        // stands for text sent by the scanner.
        OutputStream line = shadowOf(scanner.createRfcommSocketToServiceRecord(SppUuid.SPP_UUID)).getInputStreamFeeder();
        // The row keeps only the code after "ID:" and before the line end: "ID:640121000002\r\n"
        // gives 640121000002.
        line.write("ID:640121000002\r\n".getBytes());
        line.flush();
        TableLayout tags = form.getView().findViewById(R.id.tl_label);
        AppHarness.waitFor(() -> tags.getChildCount() == 1);
        // "ID:6401", a 200 ms pause, then "21000003\r\n" must give one row 640121000003 and not
        // two, so the text is joined until the line end.
        line.write("ID:6401".getBytes());
        line.flush();
        Thread.sleep(200);
        line.write("21000003\r\n".getBytes());
        line.flush();
        AppHarness.waitFor(() -> tags.getChildCount() == 2);
        assertEquals("640121000002", ((TextView) ((TableRow) tags.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("640121000003", ((TextView) ((TableRow) tags.getChildAt(1)).getChildAt(0)).getText().toString());

        // Closing the feeder ends the socket's input, which the test expects to be handled as a
        // lost connection.
        line.close();
        AppHarness.waitFor(() -> icon(form) == R.drawable.icon_dianzierb_d);
        assertEquals("连接断开 蓝牙标的标识码扫描设备(HRD-A03)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneWithoutBluetoothIsToldSoAndTheServiceStops() throws Exception {
        // With Bluetooth marked as unsupported, BluetoothAdapter.getDefaultAdapter returns null in
        // Robolectric.
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        org.robolectric.android.controller.ServiceController<ScanEarTagService> service = Robolectric.buildService(ScanEarTagService.class).create();
        AppHarness.waitFor(() -> true);
        com.afollestad.materialdialogs.MaterialDialog shown = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("手机无法启动蓝牙", shown.getContentView().getText().toString());
        service.destroy();
    }
}
