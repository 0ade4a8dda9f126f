/*
 * Lets the user pick a file and uploads its bytes to the server. onCreate opens the system content
 * picker at once, and onActivityResult either finishes the activity when nothing is picked or
 * shows progress and starts an UploadTask for the chosen Uri. The task reads the whole content
 * into fileBytes, sends it through ServerApi.uploadFile with the consumer id and logs an event.
 * onPostExecute then finishes the activity, or passes the failure status to handleHttpError.
 */
package com.rennobex;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rennobex.hd.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import unnamed.BaseActivity;
import unnamed.ServerApi;

public class UploadWaypointsActivity extends BaseActivity implements View.OnClickListener
{
    public Button uploadButton;

    /**
     * Set by UploadTask on its background thread to the whole file's contents; null until a read
     * completes.
     */
    public byte[] fileBytes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.waypoints_upload);

        uploadButton = (Button)findViewById(R.id.upload);

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("*/*");
        // Request code 1 is what onActivityResult checks to recognise the picker's reply.
        startActivityForResult(galleryIntent, 1);
    }

    @Override
    public void onClick(View view)
    {
        if (view == uploadButton)
        {
            if(fileBytes == null)
            {
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            // A cancelled pick or a reply with no data closes the activity instead of uploading.
            if (resultCode == RESULT_OK && data != null)
            {
                Uri uri = data.getData();
                String fileName = uri.getPath();
                File f = new File(fileName);

                showProgress();
                UploadTask task = new UploadTask(f);
                // With uri set, doInBackground reads through the ContentResolver; the File from
                // the Uri path is used only when uri is null.
                task.uri = uri;
                task.execute();
            }
            else
            {
                finish();
            }
        }
    }

    public class UploadTask extends AsyncTask<Void, Void, Integer>
    {
        // 0 on success, -1 when reading or uploading the file failed
        public int status = 0;

        public File file;

        public Uri uri;

        public UploadTask(File file)
        {
            this.file = file;
        }

        @Override
        public Integer doInBackground(Void... voids)
        {
            try
            {
                InputStream in = (uri != null) ? getContentResolver().openInputStream(uri) : new FileInputStream(file);
                BufferedInputStream buf = new BufferedInputStream(in);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                byte[] chunk = new byte[8192];
                int n;
                while ((n = buf.read(chunk)) != -1)
                {
                    out.write(chunk, 0, n);
                }
                buf.close();
                fileBytes = out.toByteArray();

                String url = "http://www.upload-host.example:3001/api/Containers/adm/upload";
                ServerApi.instance.uploadFile("adm", "" + FishTrackerApplication.getConsumerId(), url, fileBytes);
                ServerApi.instance.logEvent("downloaded");
            }
            catch(Exception x)
            {
                // A failure in reading, uploading or logging sets status to -1; onPostExecute
                // reads this field, not the returned value.
                status = -1;
            }

            return 0;
        }

        @Override
        public void onPostExecute(Integer result)
        {
            hideProgress();

            // Status 0 means every step in the try block finished without an exception.
            if(status == 0)
            {
                finish();
            }
            else
            {
                handleHttpError(status);
            }
        }
    }
}
