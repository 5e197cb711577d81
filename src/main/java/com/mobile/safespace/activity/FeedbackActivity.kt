/*
 * Collects feedback text and optional contact details, requires at least ten characters of
 * feedback, and hands the message to an email app through a mailto SENDTO intent. sendEmail sets
 * feedbackSent only after startActivity returns without throwing. onResume finishes the screen
 * once that flag is set, so coming back from the email app closes the form. If the intent cannot
 * be started, a toast is shown and the exception is logged to Crashlytics instead.
 */
package com.mobile.safespace.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.crashlytics.android.Crashlytics
import com.mobile.safespace.R
import com.mobile.safespace.toast.showToast

/**
 * feedback and suggest
 */
class FeedbackActivity : AppCompatActivity() {

    /**
     * Written only by sendEmail after a successful startActivity; onResume reads it to close the
     * screen.
     */
    var feedbackSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        title = getString(R.string.feedback_suggest)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val commitBtn = findViewById<Button>(R.id.send)
        commitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //input
                val feedbackEt = findViewById<EditText>(R.id.et_feedback_content)
                val feedback : String = feedbackEt.getText().toString()
                // A 9-character entry, for example, only shows the too-short toast and sends
                // nothing; 10 or more characters go on to sendEmail.
                if (feedback.isEmpty() || feedback.length < 10) {
                    showToast(this@FeedbackActivity, getString(R.string.less_10_word))
                }
                else {
                    // The contact field may be left empty; its text is appended after four line
                    // breaks either way.
                    val contact = findViewById<EditText>(R.id.et_contact)
                    val contactInfo = contact.getText().toString()
                    // send email
                    sendEmail("feedback@mail.example", "Multi Run feedback", feedback + "\n" + "\n" + "\n" + "\n" + "contact：" + contactInfo)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if(feedbackSent)
            finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /*发送邮件*/
    fun sendEmail(address:String, title:String, body:String) {
        // Catching any Exception also covers the case where no installed app handles mailto, in
        // which startActivity throws.
        try {
            // use intent
            val intent = Intent("android.intent.action.SENDTO")
            intent.data = Uri.parse("mailto:" + address)
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            startActivity(intent)
            feedbackSent = true
        } catch (e: Exception) {
            showToast(this@FeedbackActivity, getString(R.string.no_email))
            Crashlytics.logException(e)
        }

    }

}
