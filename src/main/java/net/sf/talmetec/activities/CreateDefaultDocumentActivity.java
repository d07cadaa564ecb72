package net.sf.talmetec.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.AppHelpers;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class CreateDefaultDocumentActivity extends AppCompatActivity {
	public static final int DEFAULT_VALUE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Has no screen of its own: it returns the file as the result data with RESULT_OK and
		// finishes at once. A missing "fileName" extra reaches AppHelpers.storageFile as null.
		super.onCreate(savedInstanceState);
		final String fileName = getIntent().getStringExtra("fileName");
		File documentFile = AppHelpers.storageFile(fileName, 4, this, "");
		Intent intent = new Intent();
		intent.setData(Uri.fromFile(documentFile));
		setResult(RESULT_OK, intent);
		finish();
	}

}
