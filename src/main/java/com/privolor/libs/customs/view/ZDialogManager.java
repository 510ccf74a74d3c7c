package com.privolor.libs.customs.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;

/**
 * <p>Abstract method for dialog interface.<br>
 * Please use when u want use dialog on any Position.</p>
 **/
public class ZDialogManager {
	/**
	 * <p>Use for create dialog default on Position. And return{@link Object}. </p>
	 * @param context(<b>{@link Context}</b> from Context of Application).
	 * @param title (<b>{@link String}</b> for set header Text).
     * @param detail (<b>{@link String}</b> for set detail Text).
     * @param txtNegativeButton (<b>{@link String}</b> for set Name of Negative).
     * @param txtPositiveButton (<b>{@link String}</b> for set Name of Positive).
	 * @param setCancelable (<b>{@link Boolean}</b> for avoid dialog out off dialog).
     * @param zDialogClickListener (<b>{@link ZDialogClickListener}</b> for call method when dialog be click).
	 * @return <b>{@link Dialog}</b>
	 */
	public static Dialog getDialog(Context context, String title, String detail,
                                   String txtNegativeButton, String txtPositiveButton,
                                   Boolean setCancelable, final ZDialogClickListener zDialogClickListener) {

		// The shared builder sets the title, message, cancelability and both buttons.
		AlertDialog.Builder builder = createDialog(context, title, detail,
                txtNegativeButton, txtPositiveButton, setCancelable, zDialogClickListener);

        // The dialog is returned unshown; the caller must call show().
        return builder.create();
	}
	
	/**
	 * <p>Use for create dialog with Layout on Position. And return <b>{@link Object}</b>. </p>
	 * @param context <p><b>{@link Context}</b> from Context of Application</p>
	 * @param title <b>{@link String}</b> for set header Text</p>
	 * @param detail <b>{@link String}</b> for set detail Text</p>
	 * @param txtNegativeButton <b>{@link String}</b> for set Name of Negative</p>
	 * @param txtPositiveButton <b>{@link String}</b> for set Name of Positive</p>
	 * @param setCancelable <b>{@link Boolean}</b> for avoid dialog out off dialog</p>
	 * @param layout <b>{@link View}</b> for set Layout by view you want use</p>
	 * @param onDialogClickListener <b>{@link ZDialogClickListener}</b> for call method when dialog be click</p>
	 * @return <b>Dialog</b>
	 */
	public static Dialog getDialog(Context context, String title, String detail,
                                   String txtNegativeButton, String txtPositiveButton,
                                   Boolean setCancelable, View layout,
                                   final ZDialogClickListener onDialogClickListener) {

		AlertDialog.Builder builder = createDialog(context, title, detail,
                txtNegativeButton, txtPositiveButton, setCancelable, onDialogClickListener);
        builder.setView(layout);
		return builder.create();
	}
	
	/**
	 * <p>Use for create loading Dialog on Position. And return <b>{@link Object}</b>. </p>
	 * @param context <p><b>{@link Context}</b> from Context of Application</p>
	 * @return <b>Dialog</b>
	 */
	public static ProgressDialog getDialogLoading(Context context) {
		// Returned unshown, with a fixed English title and message.
		ProgressDialog progDialog = new ProgressDialog(context);
		progDialog.setTitle("Loading");
		progDialog.setMessage("Please wait...");
		return progDialog;
	}

	/**
	 * <p>Use for create list Dialog on Position. And return <b>{@link Object}</b>. </p>
	 * @param context <p><b>{@link Context}</b> from Context of Application</p>
	 * @param title <b>{@link String}</b> for set header Text</p>
	 * @param items <b>CharSequence[]</b> for get item list.<br>
	 * use for call a text of item has click</p>
	 * @param onDialogClickListener <b>{@link ZDialogListClickListener}</b> for call method when dialog be click</p>
	 * @return <b>Dialog</b>
	 */
	public static Dialog getDialogList(Context context, String title,
                                              CharSequence[] items,
                                              final ZDialogListClickListener onDialogClickListener) {
		// Tapping an item dismisses the dialog. The listener gets only the position, so the caller
		// maps it back to its own items.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
                onDialogClickListener.onDialogClick(item);
			}
		});
		return builder.create();
	}

	/**
	 * <p>Use for create list Dialog on Position. And return <b>{@link Object}</b>. </p>
	 * @param context <p><b>{@link Context}</b> from Context of Application</p>
	 * @param title <b>{@link String}</b> for set header Text</p>
	 * @param list <b>ArrayList&lt;String&gt;</b> for get item list.<br>
	 * use for call a text of item has click</p>
	 * @param onDialogClickListener <b>{@link ZDialogListClickListener}</b> for call method when dialog be click</p>
	 * @return <b>Dialog</b>
	 */
	public static Dialog getDialogList(Context context, String title, ArrayList<String> list,
                                       final ZDialogListClickListener onDialogClickListener) {
        // Items keep list order, so the position passed to the listener is the list index.
        CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
                onDialogClickListener.onDialogClick(item);
			}
		});
		return builder.create();
	}

    /**
     * <p>Builds the dialog with title, message and both buttons
     * wired to the click listener.</p>
     */
    private static AlertDialog.Builder createDialog(Context context, String title, String detail,
                                             String txtNegativeButton, String txtPositiveButton,
                                             Boolean setCancelable, final ZDialogClickListener zDialogClickListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null setCancelable throws NullPointerException when unboxed here.
        builder.setCancelable(setCancelable);
        builder.setTitle(title);
        builder.setMessage(detail);

        builder.setNegativeButton(txtNegativeButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Always passes true; only the choice of method tells which button was
                        // pressed. Both buttons dismiss the dialog after the listener returns.
                        zDialogClickListener.onNegativeButtonClick(true);
                    }
                });

        builder.setPositiveButton(txtPositiveButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        zDialogClickListener.onPositiveButtonClick(true);
                    }
                });
        return builder;
    }

    /**
     * <p>Interface when button dialog be click.<br>
     * using for receive button that click.</p>
     */
    public interface ZDialogClickListener {
		/**
		 * <p>The method for NegativeButton be click.<br>
		 */
		void onNegativeButtonClick(Boolean isClick);

		/**
		 * <p>The method for PositiveButton be click.<br>
		 */
		void onPositiveButtonClick(Boolean isClick);
	}

	/**
	 * <p>Interface when button dialog be click.<br>
	 * using for receive button that click.</p>
	 */
	public interface ZDialogListClickListener {
		/**
		 * <p>The method for item be click.<br>
		 * @param position <b>{@link Integer}</b>
		 */
		void onDialogClick(int position);
	}
}
