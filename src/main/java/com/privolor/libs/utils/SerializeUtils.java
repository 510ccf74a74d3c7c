/*
 * Pairs toString and fromString so that text written by one is read back by the other, and the
 * caller then casts the result.
 */
package com.privolor.libs.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into Base64 text of its object stream, and back.
 */
public class SerializeUtils {

	public static String toString(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream, so the byte array holds the whole object before it is
		// encoded.
		out.close();
		// NO_WRAP keeps the text on one line; DEFAULT decoding in fromString also accepts wrapped
		// text.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object fromString(String text) throws IOException, ClassNotFoundException {
		byte[] data;
		try {
			data = Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Malformed Base64 is reported as IOException, so callers handle a single exception
			// type for bad text.
			throw new IOException("not Base64 text");
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
