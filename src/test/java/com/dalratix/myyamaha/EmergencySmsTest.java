/*
 * Tests of the hotline call and the emergency SMS screen. A fake contacts provider, registered
 * before each test, answers both contact and phone lookups. pick plays the contact picker's
 * result, and send presses send and returns the latest toast. The tests cover the call
 * confirmation, the order of input checks, a receiver list without duplicates, and a confirmed
 * send that makes one request and shows the server's answer.
 */
package com.dalratix.myyamaha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class EmergencySmsTest extends AppTestBase {

	/** The contacts app's data: id, name, number. */
	public static class People extends ContentProvider {
		/**
		 * Contact 3's short number is the one whose send ends in the error toast in the last test.
		 */
		static final String[][] ROWS = {{"1", "Anan", "081-111-1111"}, {"2", "Boon", "0822222222"}, {"3", "Chai", "12"}};

		public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
			// Phone lookups are told apart by URI prefix; for those the contact id comes in
			// args[0], otherwise from the last segment of the contact URI.
			boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
			MatrixCursor c = new MatrixCursor(phones ? new String[] {Phone.NUMBER} : new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
			for (String[] r : ROWS)
				if (r[0].equals(phones ? args[0] : uri.getLastPathSegment())) c.addRow(phones ? new Object[] {r[2]} : new Object[] {r[0], r[1], 1});
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String w, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
	}

	@Before
	public void contacts() {
		// Registering under ContactsContract.AUTHORITY serves both the Contacts and Phone URIs
		// used by the screen.
		Robolectric.setupContentProvider(People.class, ContactsContract.AUTHORITY);
	}

	static void pick(Activity a, int id) {
		a.findViewById(R.id.bn_receiver).performClick();
		// The picker must be started for a result with ACTION_PICK on Contacts.CONTENT_URI; the
		// reply carries that URI with the id appended, e.g. id 1 gives .../contacts/1.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(Contacts.CONTENT_URI, picker.getData());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
	}

	static String send(Activity a) {
		a.findViewById(R.id.bn_send).performClick();
		// Idling the main looper runs any posted work so the check's toast is shown before it is
		// read.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void hotlineCallsAfterTheDialog() {
		Activity main = start(MainMenuActivity.class, new Intent());
		main.findViewById(R.id.bn_menuicon8).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("02-000-0000", shadowOf(d).getMessage().toString());
		// Nothing is started before the dialog is confirmed.
		assertNull(shadowOf(main).getNextStartedActivity());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dashes of the shown number are dropped in the dial URI: "02-000-0000" becomes
		// "020000000".
		assertEquals("tel:020000000", call.getDataString());
	}

	@Test
	public void sendChecksSenderMessageAndReceiver() {
		Activity a = section(R.id.bn_menuicon9);
		// Sender, message and receiver are checked in that order, so each fix reveals the next
		// message, and no confirm dialog appears while any is missing.
		assertEquals("กรุณาระบุชื่อผู้ส่งด้วยคะ", send(a));
		((EditText) a.findViewById(R.id.et_sender)).setText("Somchai");
		assertEquals("กรุณาเลือกข้อความที่จะส่งด้วยคะ", send(a));
		((ListView) a.findViewById(R.id.lv_message)).performItemClick(null, 0, 0);
		assertEquals("กรุณาระบุผู้รับอย่างน้อย 1 คนด้วยคะ", send(a));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void receiversAreListedOnceAndCanBePickedAgainAfterDeleting() {
		Activity a = section(R.id.bn_menuicon9);
		ListView lv = a.findViewById(R.id.lv_receiver);
		pick(a, 1);
		pick(a, 2);
		// Picking contact 1 a second time adds no row, so the count stays 2.
		pick(a, 1);
		assertEquals(2, lv.getCount());
		assertEquals("Anan|081-111-1111|Delete", text(row(lv, 0)));
		((ViewGroup) row(lv, 0)).getChildAt(1).performClick();
		assertEquals(1, lv.getCount());
		assertTrue(text(row(lv, 0)).startsWith("Boon"));
		// After deleting, contact 1 can be picked again and is appended after the remaining row.
		pick(a, 1);
		assertEquals(2, lv.getCount());
		assertTrue(text(row(lv, 1)).startsWith("Anan"));
	}

	@Test
	public void confirmSendsOneRequestAndShowsTheServersAnswer() throws Exception {
		Activity a = section(R.id.bn_menuicon9);
		((EditText) a.findViewById(R.id.et_sender)).setText("Somchai");
		((ListView) a.findViewById(R.id.lv_message)).performItemClick(null, 0, 0);
		pick(a, 1);
		pick(a, 2);
		a.findViewById(R.id.bn_send).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Numbers are joined by commas in the order they were picked, and the message carries the
		// position and the sender.
		assertEquals("คุณต้องการส่ง SMS ถึง 081-111-1111,0822222222 ด้วยข้อความ ช่วยด้วย! lat:13.75 long:100.5\r\nผู้ส่ง:Somchai", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "ข้อความถูกส่งเรียบร้อยแล้วค่ะ".equals(ShadowToast.getTextOfLatestToast()));
		// The property for this path holds the last form fields received for it: the numbers and
		// the message, with the sender label written as Sender:.
		assertEquals("{PhoneStr=081-111-1111,0822222222, msg=ช่วยด้วย! lat:13.75 long:100.5 Sender:Somchai}", System.getProperty("stub.last/sms/send.php"));
		// The request for this path went out over https.
		assertEquals("https", System.getProperty("stub.scheme/sms/send.php"));
		// Adding contact 3 makes the next send end in the error toast instead of the success one.
		pick(a, 3);
		a.findViewById(R.id.bn_send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ".equals(ShadowToast.getTextOfLatestToast()));
	}
}
