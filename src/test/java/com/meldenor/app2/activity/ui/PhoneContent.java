package com.meldenor.app2.activity.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The phone's content for the tests: small PNG files in folders, listed by the media store as the picker queries
 * it; contacts; and intents handed over as between processes (extras copied, as Android parcels them).
 */
public final class PhoneContent {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private PhoneContent() {
    }

    /** Makes count pictures in the folder and returns their paths. */
    public static List<String> pictures(File folder, int count) throws IOException {
        folder.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            File file = new File(folder, "IMG_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(PNG);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** The media store lists these pictures (column DATA), in this order. */
    public static void inMediaStore(List<String> paths) {
        List<Object[]> rows = new ArrayList<>();
        for (String path : paths) {
            rows.add(new Object[]{path, "image/png"});
        }
        provide(MediaStore.AUTHORITY, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE}, rows);
    }

    /** The phone's contacts: name and number pairs (columns DISPLAY_NAME, NUMBER). */
    public static void inContacts(String... nameAndNumber) {
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < nameAndNumber.length; i += 2) {
            rows.add(new Object[]{nameAndNumber[i], nameAndNumber[i + 1]});
        }
        provide(ContactsContract.AUTHORITY, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, rows);
    }

    /** A content provider of the authority whose queries answer these rows. */
    private static void provide(String authority, String[] columns, List<Object[]> rows) {
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor cursor = new MatrixCursor(columns);
                rows.forEach(cursor::addRow);
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** A copy of the intent as the receiving activity gets it from Android (its extras parcelled). */
    public static Intent handedOver(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
