package com.rennobex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rennobex.hd.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import unnamed.BaseActivity;
import unnamed.ServerApi;

public class UploadWaypointsActivity extends BaseActivity implements View.OnClickListener
{
    public Button uploadButton;

    public byte[] fileBytes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.waypoints_upload);

        uploadButton = (Button)findViewById(R.id.upload);

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("*/*");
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
            if (resultCode == RESULT_OK && data != null)
            {
                String fileName = data.getData().getPath();
                File f = new File(fileName);

                showProgress();
                (new UploadTask(f)).execute();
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

        public UploadTask(File file)
        {
            this.file = file;
        }

        @Override
        public Integer doInBackground(Void... voids)
        {
            try
            {
                int size = (int) file.length();
                fileBytes = new byte[size];
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(fileBytes, 0, fileBytes.length);

                String url = "http://www.upload-host.example:3001/api/Containers/adm/upload";
                ServerApi.instance.uploadFile("adm", "" + FishTrackerApplication.getConsumerId(), url, fileBytes);
                ServerApi.instance.logEvent("downloaded");
            }
            catch(Exception x)
            {
                status = -1;
            }

            return 0;
        }

        @Override
        public void onPostExecute(Integer result)
        {
            hideProgress();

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
