/*
 * Extends the barcode scanner library's capture screen, adding no members of its own.
 */
package com.prilaria.chain.vid50028.library;

import com.journeyapps.barcodescanner.CaptureActivity;

public class MyCaptureActivity extends CaptureActivity {
}
