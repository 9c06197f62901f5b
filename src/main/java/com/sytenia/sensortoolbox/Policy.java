/*
 * Shows the privacy policy layout with an up button and three tappable text views. Each text view
 * opens an external analytics, Play services or ads policy page through an ACTION_VIEW intent.
 * When no app can handle the intent, the click shows a long toast and prints the stack trace
 * instead of letting the exception escape. The first two handlers build the toast text inline,
 * while the ads handler takes it from a string resource.
 */
package com.sytenia.sensortoolbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Policy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        // toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up button is enabled only when a bar exists.
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // These three views must exist in activity_policy; otherwise the setOnClickListener calls
        // below fail on null.
        TextView firebase = (TextView) findViewById(R.id.firebase_link);
        TextView playServices = (TextView) findViewById(R.id.play_services_link);
        TextView admob = (TextView) findViewById(R.id.admob_links);

        firebase.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // startActivity throws ActivityNotFoundException when no installed app can open a
                // web link. Catching it keeps the exception inside the click handler.
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://firebase.google.com/policies/analytics/"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    String msg = "No application can handle this request."
                            + " Please install a webbrowser";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }

            }
        });
        playServices.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Same pattern as the handler above; only the page address differs.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.google.com/privacy"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    String msg = "No application can handle this request."
                            + " Please install a webbrowser";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }
            }
        });
        admob.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/admob/answer/6128543?hl=en"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    // Takes the message from a string resource, where the other two handlers use a
                    // literal.
                    Toast.makeText(getApplicationContext(), R.string.toast_web_browser, Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }
            }
        });
    }
}
