/*
 * Runs a sign-up form for a new account. Which rows appear depends on the placeholder words in the
 * URI template from NewUserSignup.getSignupUri(). The Create handler checks the entries and copies
 * them into the static new* fields. It then either fills the template and fetches it on a
 * CreateUserThread, or, for build variant 57, sends an XML-RPC createAccount body through
 * AppCore.startRequest. The worker posts one message to the static threadHandler, which can open
 * SmsCodeVerify and then finishes this screen through the static instance reference. Lifecycle
 * callbacks keep PhoneService.uiVisible in step with the screen, and onActivityResult mails a
 * picture file as an attachment when request code 199 returns RESULT_OK.
 */
package com.lanmelio.mizudroid.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tvisiavoip.android.app.R;

import app.tunnel.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import app.log.AppCore;
import app.log.FtpUploadThread;
import app.log.ImageCaptureClickListener2;

public class NewUserReg extends MyBaseActivity
{
    /**
     * Set in onCreate and cleared in onDestroy; threadHandler uses it both to start SmsCodeVerify
     * and to finish the screen, so a message that arrives while it is null throws inside
     * handleMessage and is only logged.
     */
    static public NewUserReg instance=null;

    /**
     * Receives the message each CreateUserThread posts; the bundle keys "action", "result" and
     * "start_smsverify" form the contract between the worker thread and the UI.
     */
    static public Handler threadHandler = new Handler() 
    {
        @Override
       public void handleMessage(Message msg) 
            {
            try
            {
                Bundle bundle=msg.getData();
                // A message without data is logged and dropped, so neither SmsCodeVerify nor
                // finish runs.
                if(bundle==null) { AppCore.getInstance().log(3,"ERROR, newusereg threadHandler Bundle is NULL"); return; }
                String action=bundle.getString("action");
                String result=bundle.getString("result");
                String startsmsverify=bundle.getString("start_smsverify");
                // SmsCodeVerify gets the username and password from the static fields set by
                // Create, plus the response body as "smsverify_answer"; the plain HTTP path puts
                // no "result" in the bundle, so that extra is null there.
                if(startsmsverify!=null && startsmsverify.equals("true")) 
                {
                    Intent i = new Intent(instance, SmsCodeVerify.class);
                    i.putExtra("username", NewUserReg.newUsername);
                    i.putExtra("password", NewUserReg.newPassword);
                    i.putExtra("smsverify_answer", result);
                    instance.startActivity(i);
                }
                // Only CreateUserThread sets "finishactivity"; the verification screen is started
                // before this check, so it opens as this form closes.
                if(action!=null && action.equals("finishactivity")) instance.finish();
            }
            catch(Throwable e)
            {
                AppCore.getInstance().logException(2, "newusereg threadHandler", e);
            }
            }
        };

    /**
     * Filled from the form on each press of Create and read later by threadHandler and
     * onActivityResult; once Create passes validation, most of them hold URL-encoded text, while
     * username, password and e-mail stay as typed.
     */
    static public String newUsername="";
    static public String newPassword="";
    static public String newEmail="";
    static public String newFullName="";
    static public String newPhone="";
    static public String newAddress="";
    static public String newCountry="";
    static public String newBirthday="";
    static public String newGender="";
    static public String newForgotPasswordQuestion="";
    static public String newForgotPasswordAnswer="";
    /**
     * Final request URL with every placeholder filled in; maskPassword hides the password in it
     * before it is logged.
     */
    static public String newUserRegUri="";

    /**
     * File attached to the outgoing mail when request code 199 returns RESULT_OK.
     */
    public File pictureFile;

    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        try
        {
        super.onCreate(savedInstanceState);

        // Published before the UI is built so threadHandler can reach this activity as soon as a
        // worker replies.
        instance=this;
        PhoneService.uiVisible=true;

        AppCore.getInstance().registerActivity(this);
        AppCore.getInstance().initActivity(this, "");

        setContentView(R.layout.new_user_reg);
        AppCore.setupContentView(this);

        AppCore.getInstance().applyActivitySettings(this);

        AppCore.getInstance().log(5, "EVENT, newusereg created");

        PhoneService.userRegistration = true;
        if(!FtpUploadThread.isRunning)
        {
            // Started only when no FtpUploadThread is running, so reopening the form does not add
            // a second one.
            new FtpUploadThread(null,true,8).start();
        }

        TextView usernameLabel = ((TextView)findViewById(R.id.username_label));
        TextView passwordLabel = ((TextView)findViewById(R.id.password_label));
        TextView customDidLabel = ((TextView)findViewById(R.id.customdid_label));
        TextView emailLabel = ((TextView)findViewById(R.id.email_label));
        TextView fullNameLabel = ((TextView)findViewById(R.id.full_name_label));
        TextView phoneNumberLabel = ((TextView)findViewById(R.id.phone_number_label));
        TextView addressLabel = ((TextView)findViewById(R.id.address_label));
        TextView pictureLabel = ((TextView)findViewById(R.id.picture_label));
        TextView countryLabel = ((TextView)findViewById(R.id.country_label));
        TextView birthdayLabel = ((TextView)findViewById(R.id.birthday_label));
        TextView genderLabel = ((TextView)findViewById(R.id.gender_label));
        TextView forgotPasswordQstn = ((TextView)findViewById(R.id.forgotpasswordquestion_label));
        TextView forgotPasswordAnswr = ((TextView)findViewById(R.id.forgotpasswordanswer_label));
        privacyPolicyCheckBox = ((CheckBox)findViewById(R.id.privacy_policy));

        usernameLabelLayout = ((LinearLayout)findViewById(R.id.layout_username_label));
        usernameLayout = ((LinearLayout)findViewById(R.id.layout_username));
        passwordLabelLayout = ((LinearLayout)findViewById(R.id.layout_password_label));
        passwordLayout = ((LinearLayout)findViewById(R.id.layout_password));
        LinearLayout customDidLabelLayout = ((LinearLayout)findViewById(R.id.layout_customdid_label));
        customDidField = ((EditText)findViewById(R.id.customdid));
        customDidSpinner = ((Spinner)findViewById(R.id.customdid_spinner));
        emailLabelLayout = ((LinearLayout)findViewById(R.id.layout_email_label));
        emailLayout = ((LinearLayout)findViewById(R.id.layout_email));
        fullNameLabelLayout = ((LinearLayout)findViewById(R.id.layout_fullname_label));
        fullNameLayout = ((LinearLayout)findViewById(R.id.layout_fullname));

        phoneNumberLabelLayout = ((LinearLayout)findViewById(R.id.layout_phonenr_label));
        phoneNumberLayout = ((LinearLayout)findViewById(R.id.layout_phonenr));
        addressLabelLayout = ((LinearLayout)findViewById(R.id.layout_address_label));
        addressLayout = ((LinearLayout)findViewById(R.id.layout_address));
        LinearLayout pictureLabelLayout = ((LinearLayout)findViewById(R.id.layout_picture_label));
        LinearLayout pictureLayout = ((LinearLayout)findViewById(R.id.layout_picture));
        countryLabelLayout = ((LinearLayout)findViewById(R.id.layout_country_label));
        countryLayout = ((LinearLayout)findViewById(R.id.layout_country));
        birthdayLabelLayout = ((LinearLayout)findViewById(R.id.layout_birthday_label));
        birthdayLayout = ((LinearLayout)findViewById(R.id.layout_birthday));
        genderLabelLayout = ((LinearLayout)findViewById(R.id.layout_gender_label));
        genderLayout = ((LinearLayout)findViewById(R.id.layout_gender));
        forgotPasswordQuestionLabelLayout = ((LinearLayout)findViewById(R.id.layout_forgotpasswordquestion_label));
        forgotPasswordQuestionLayout = ((LinearLayout)findViewById(R.id.layout_forgotpasswordquestion));
        forgotPasswordAnswerLabelLayout = ((LinearLayout)findViewById(R.id.layout_forgotpasswordanswer_label));
        forgotPasswordAnswerLayout = ((LinearLayout)findViewById(R.id.layout_forgotpasswordanswer));
        privacyPolicyLayout = ((LinearLayout)findViewById(R.id.layout_privacy_policy));
        LinearLayout formContentLayout = ((LinearLayout)findViewById(R.id.form_content_layout));

        // The sign-up URI is a template: each placeholder word it contains makes the matching
        // label and input row visible, and this code never hides a row again.
        String uri=NewUserSignup.getSignupUri();
        // Build variant 57 always shows the username, password and full-name rows, whatever the
        // URI holds, since its Create path builds its own request from username and password.
        if(AppConfig.buildVariant==57)
        {
            usernameLabelLayout.setVisibility(View.VISIBLE);
            usernameLayout.setVisibility(View.VISIBLE);
            passwordLabelLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            fullNameLabelLayout.setVisibility(View.VISIBLE);
            fullNameLayout.setVisibility(View.VISIBLE);
        }
        if(uri.length()>0)
        {
            if(uri.indexOf("USERNAME")>=0)
            {
                usernameLabelLayout.setVisibility(View.VISIBLE);
                usernameLayout.setVisibility(View.VISIBLE);
            }
            if(uri.indexOf("PASSWORD")>=0)
            {
                passwordLabelLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
            }
            if(uri.indexOf("MAIL")>=0)
            {
                emailLabelLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.VISIBLE);
            }
            // The check looks for "=NAME" rather than "NAME", so a "USERNAME" placeholder alone
            // does not reveal the full-name row; for example, "u=USERNAME" contains "NAME" but not
            // "=NAME".
            if(uri.indexOf("=NAME")>=0)
            {
                fullNameLabelLayout.setVisibility(View.VISIBLE);
                fullNameLayout.setVisibility(View.VISIBLE);
            }
            if(uri.indexOf("PHONE")>=0)
            {
                phoneNumberLabelLayout.setVisibility(View.VISIBLE);
                phoneNumberLayout.setVisibility(View.VISIBLE);
            }
            if(uri.indexOf("ADDRESS")>=0)
            {
                addressLabelLayout.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.VISIBLE);
            }
            if(uri.indexOf("COUNTRY")>=0)
            {
                countryLabelLayout.setVisibility(View.VISIBLE);
                countryLayout.setVisibility(View.VISIBLE);
            }
            if(uri.indexOf("BIRTHDAY")>=0)
            {
                birthdayLabelLayout.setVisibility(View.VISIBLE);
                birthdayLayout.setVisibility(View.VISIBLE);
            }
            if(uri.indexOf("GENDER")>=0)
            {
                genderLabelLayout.setVisibility(View.VISIBLE);
                genderLayout.setVisibility(View.VISIBLE);
            }
            if(uri.indexOf("FORGOTPASSWORDQUESTION")>=0)
            {
                forgotPasswordQuestionLabelLayout.setVisibility(View.VISIBLE);
                forgotPasswordQuestionLayout.setVisibility(View.VISIBLE);
            }
            if(uri.indexOf("FORGOTPASSWORDANSWER")>=0)
            {
                forgotPasswordAnswerLabelLayout.setVisibility(View.VISIBLE);
                forgotPasswordAnswerLayout.setVisibility(View.VISIBLE);
            }
        }

        // If the privacy-policy URI resource is blank, the checkbox row stays hidden, and Create
        // then does not require the box to be ticked.
        String policy_link=getResources().getString(R.string.privacy_policy_uri).trim();
        if(policy_link != null && policy_link.length() > 0)
        {
            privacyPolicyLayout.setVisibility(View.VISIBLE);
            // The URI is wrapped in an HTML anchor, and LinkMovementMethod on the label is what
            // makes the rendered link open on tap.
            String text = "<a href=\""+policy_link+"\">" + getResources().getString(R.string.privacy_policy) + "</a>";
            ((TextView)findViewById(R.id.privacy_policy_label)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView)findViewById(R.id.privacy_policy_label)).setText(Html.fromHtml(text));
        }

        Button createbutton = ((Button)findViewById(R.id.create));
        AppCore.getInstance().styleButton(this,createbutton);
        Button cancelbutton = ((Button)findViewById(R.id.cancel));
        AppCore.getInstance().styleButton(this,cancelbutton);
        Button picturebutton = ((Button)findViewById(R.id.picture));
        AppCore.getInstance().styleButton(this,picturebutton);

        Resources res=getResources();
        // A leading asterisk marks the fields whose checks on Create reject empty input: username,
        // password and custom DID.
        passwordLabel.setText("*"+res.getString(R.string.password));
        customDidLabel.setText("*"+ getResources().getString(R.string.customdid));
        emailLabel.setText(getResources().getString(R.string.email));
        fullNameLabel.setText(getResources().getString(R.string.full_name));
        phoneNumberLabel.setText(getResources().getString(R.string.phone_number));
        addressLabel.setText(getResources().getString(R.string.address));
        pictureLabel.setText(getResources().getString(R.string.picture));
        countryLabel.setText(getResources().getString(R.string.country));
        birthdayLabel.setText(getResources().getString(R.string.birthday));
        genderLabel.setText(getResources().getString(R.string.gender));
        forgotPasswordQstn.setText(getResources().getString(R.string.forgotpasswordquestion));
        forgotPasswordAnswr.setText(getResources().getString(R.string.forgotpasswordanswer));

        usernameField = (EditText)findViewById(R.id.username);
        passwordField = (EditText)findViewById(R.id.password);
        emailField = (EditText)findViewById(R.id.email);
        fullNameField = (EditText)findViewById(R.id.full_name);
        phoneNumberField = (EditText)findViewById(R.id.phone_number);
        addressField = (EditText)findViewById(R.id.address);
        countryField = (EditText)findViewById(R.id.country);
        birthdayField = (EditText)findViewById(R.id.birthday);
        genderField = (EditText)findViewById(R.id.gender);
        forgotPasswordQuestionField = (EditText)findViewById(R.id.forgotpasswordquestion);
        forgotPasswordAnswerField = (EditText)findViewById(R.id.forgotpasswordanswer);
        usernameLabel.setText("*"+res.getString(R.string.username));

        // Variant 29 prefills the username from AppCore's default and makes the password label and
        // field invisible.
        if(AppConfig.buildVariant == 29)
        {
            usernameField.setText(AppCore.getInstance().getDefaultUsername());
            passwordLabel.setVisibility(TextView.INVISIBLE);
            passwordField.setVisibility(EditText.INVISIBLE);
        }
        // A saved e-mail address is offered again; Create stores it under "email" each time it
        // sends a request with a non-empty address.
        AppCore.getInstance().loadSetting("email");
        if(AppCore.getInstance().getSetting("email",false).length() > 0)
        {
            emailField.setText(AppCore.getInstance().getSetting("email",false));
        }

        createbutton.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
              AppCore.getInstance().log(5,"EVENT, newusereg onCreate create onclick");

              try
              {

                // Each value is trimmed before any check, so leading or trailing spaces never
                // count toward a minimum length.
                newUsername = usernameField.getText().toString().trim();
                newPassword= passwordField.getText().toString().trim();
                newEmail= emailField.getText().toString().trim();
                newFullName= fullNameField.getText().toString().trim();
                newPhone= phoneNumberField.getText().toString().trim();
                newAddress= addressField.getText().toString().trim();
                newCountry= countryField.getText().toString().trim();
                newBirthday= birthdayField.getText().toString().trim();
                newGender= genderField.getText().toString().trim();
                newForgotPasswordQuestion= forgotPasswordQuestionField.getText().toString().trim();
                newForgotPasswordAnswer= forgotPasswordAnswerField.getText().toString().trim();

                // A visible custom DID field or spinner replaces the phone-number field as the
                // source of newPhone, and the spinner wins when both are shown; a spinner with no
                // selection throws here, and the click is only logged.
                if(customDidField.getVisibility()==View.VISIBLE) newPhone= customDidField.getText().toString().trim();
                if(customDidSpinner.getVisibility()==View.VISIBLE) newPhone= customDidSpinner.getSelectedItem().toString().trim();

                String url=NewUserSignup.getSignupUri();

                // msg keeps the first failing check; the later checks are guarded by
                // msg.isEmpty(), so the toast shows one error at a time, in field order.
                String msg="";
                if(usernameLayout.getVisibility()==View.VISIBLE)
                {
                // The minimum is 3 under strict checking and 1 otherwise, but the pattern below
                // still needs 2 to 120 letters, digits, '*', '.', '_' or '-'; for example, "a"
                // passes a minimum of 1 and then fails the pattern with err_msg_10.
                int minlen=AppCore.getInstance().isStrictUsernameCheck() ? 3 : 1;
                if(newUsername==null || newUsername.length()<1) msg=getResources().getString(R.string.err_msg_4);
                else if(newUsername.length()<minlen) msg=getResources().getString(R.string.err_msg_9)+" "+Integer.toString(minlen);
                else if(!newUsername.matches("^[A-Za-z0-9*._-]{2,120}$")) msg=getResources().getString(R.string.err_msg_10);
                }
                if(msg.isEmpty() && passwordLayout.getVisibility()==View.VISIBLE)
                {
                    // The password must be non-empty and at least 4 characters long; "abc" gives
                    // err_msg_11 followed by " 4".
                    if(newPassword==null || newPassword.length()<1) msg=getResources().getString(R.string.err_msg_5);
                    else if(newPassword.length()<4) msg=getResources().getString(R.string.err_msg_11)+" "+Integer.toString(4);
                }
                if(msg.isEmpty() && (customDidField.getVisibility()==View.VISIBLE || customDidSpinner.getVisibility()==View.VISIBLE))
                {
                    // A custom DID must be 3 to 25 characters made only of digits and '+'; for
                    // example, "+4412" passes and "44-12" fails.
                    if(newPhone==null || newPhone.length()<1 || !newPhone.matches("^[0-9+]{3,25}$")) msg=getResources().getString(R.string.err_msg_15);
                }
                if(msg.isEmpty() && emailLayout.getVisibility()==View.VISIBLE)
                {
                    // The e-mail is optional: an empty value passes, and only a non-empty one is
                    // matched against the pattern.
                    if(newEmail != null && newEmail.length() >= 1 && !newEmail.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9|-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) msg=getResources().getString(R.string.err_msg_8);
                }
                if(fullNameLayout.getVisibility()==View.VISIBLE && newFullName==null) newFullName="";

                if(msg.isEmpty() && phoneNumberLayout.getVisibility()==View.VISIBLE)
                {
                    // Unlike the custom DID, a bad number in the plain phone row is not an error;
                    // it is quietly replaced by an empty string.
                    if(newPhone==null || newPhone.length()<1 || !newPhone.matches("^[0-9+]{3,25}$")) newPhone="";
                }
                if(msg.isEmpty() && addressLayout.getVisibility()==View.VISIBLE)
                {
                    if(newAddress == null || newAddress.length() <= 0) newAddress="";
                    else
                    {
                        // An address longer than 240 characters, or containing any character other
                        // than letters, digits, space, '.', ',', ';' or '-', is rejected with
                        // err_msg_16; for example, "Main/St" fails on the '/'.
                        if(newAddress.length() > 240) msg=getResources().getString(R.string.err_msg_16);
                        else
                        {
                            boolean checkIfCorrect = true;
                            for(int i=0;i < newAddress.length();i++)
                            {
                                if(!Character.isDigit(newAddress.charAt(i)) && !Character.isLetter(newAddress.charAt(i)) && newAddress.charAt(i) != ' ' && newAddress.charAt(i) != '.' && newAddress.charAt(i) != ',' && newAddress.charAt(i) != ';' && newAddress.charAt(i) != '-')
                                {
                                    msg=getResources().getString(R.string.err_msg_16);
                                    checkIfCorrect = false;
                                    break;
                                }
                            }
                            if(checkIfCorrect)
                            {
                                // join the words with single spaces
                                String [] Address = newAddress.split(" ");
                                for(int i=0;i < Address.length;i++) Address[i] = Address[i].trim();
                                // newAddress is trimmed and non-empty at this point, so split
                                // returns at least one element and Address[0] exists.
                                newAddress = Address[0];
                                for(int i=1;i < Address.length;i++)
                                {
                                    newAddress = newAddress + " " + Address[i].trim();
                                }
                            }
                        }
                    }
                }

                if(countryLayout.getVisibility()==View.VISIBLE)
                {
                    if(newCountry==null) newCountry="";
                }

                if(birthdayLayout.getVisibility()==View.VISIBLE)
                {
                    if(newBirthday==null) newBirthday="";
                }

                if(genderLayout.getVisibility()==View.VISIBLE)
                {
                    if(newGender==null) newGender="";
                }

                if(forgotPasswordQuestionLayout.getVisibility()==View.VISIBLE)
                {
                    if(newForgotPasswordQuestion==null) newForgotPasswordQuestion="";
                }

                if(forgotPasswordAnswerLayout.getVisibility()==View.VISIBLE)
                {
                    if(newForgotPasswordAnswer==null) newForgotPasswordAnswer="";
                }

                // The consent check runs last, so a missing tick is reported only when every field
                // above has passed.
                if(msg.isEmpty() && privacyPolicyLayout.getVisibility()==View.VISIBLE)
                {
                    if(!privacyPolicyCheckBox.isChecked()) msg=getResources().getString(R.string.err_msg_privacy_policy);
                }

                // On any error nothing is saved or sent; the static fields keep the raw values
                // just read.
                if(!msg.isEmpty())
                {
                    showToast(msg);
                    return;
                }

                // A template that starts with '*' has that character dropped before the
                // placeholders are filled.
                if(url.trim().indexOf("*")==0) url=url.substring(1);

                String plainFullName = newFullName;
                // plainFullName keeps the unencoded name for the "displayname" setting, because
                // newFullName is URL-encoded in place.
                newFullName = URLEncoder.encode(newFullName);
				newPhone = URLEncoder.encode(newPhone);
                // URLEncoder turns spaces into '+', but for the address they become "%20" instead;
                // for example, "Main St" becomes "Main+St" and then "Main%20St".
                newAddress = URLEncoder.encode(newAddress).replace("+", "%20");
                newCountry = URLEncoder.encode(newCountry);
                newBirthday = URLEncoder.encode(newBirthday);
                newGender = URLEncoder.encode(newGender);
                newForgotPasswordQuestion = URLEncoder.encode(newForgotPasswordQuestion);
                newForgotPasswordAnswer = URLEncoder.encode(newForgotPasswordAnswer);

                // The password is encoded into a local variable, so newPassword stays plain for
                // the saved setting and the XML body; the username and e-mail go into the URL as
                // typed.
                String encodedPassword = URLEncoder.encode(newPassword);

                // Bracketed placeholders are replaced before bare ones; otherwise "[USERNAME]"
                // would end up as the value with the brackets still in the URL.
                url = url.replace("[USERNAME]", newUsername);
                // Order matters because some placeholders contain others: USERNAME must go before
                // NAME, and FORGOTPASSWORDQUESTION and FORGOTPASSWORDANSWER before PASSWORD;
                // replacing NAME first, for example, would turn "USERNAME" into "USER" followed by
                // the full name.
                url = url.replace("USERNAME", newUsername);
                url = url.replace("FORGOTPASSWORDQUESTION", newForgotPasswordQuestion);
                url = url.replace("FORGOTPASSWORDANSWER", newForgotPasswordAnswer);
                url = url.replace("[PASSWORD]", encodedPassword);
                url = url.replace("PASSWORD", encodedPassword);
                url = url.replace("[MAIL]", newEmail);
                url = url.replace("MAIL", newEmail);
                url = url.replace("[NAME]", newFullName);
                url = url.replace("NAME", newFullName);
                url = url.replace("[PHONE]", newPhone);
                url = url.replace("PHONE", newPhone);
                url = url.replace("[ADDRESS]", newAddress);
                url = url.replace("ADDRESS", newAddress);
                url = url.replace("COUNTRY", newCountry);
                url = url.replace("BIRTHDAY", newBirthday);
                url = url.replace("GENDER", newGender);
                // DEVICEID comes from PhoneService's config, not from the form.
                url = url.replace("DEVICEID", PhoneService.getConfig().getDeviceId());
                newUserRegUri=url;

                // Only non-empty values are stored, so a blank field never overwrites a setting
                // already saved.
                if(newEmail!=null && newEmail.length()>0) AppCore.getInstance().saveSetting("email", newEmail);
                if(plainFullName!=null && plainFullName.length()>0) AppCore.getInstance().saveSetting("displayname", plainFullName);


                if(newUsername!=null && newUsername.length()>0) AppCore.getInstance().saveSetting("sipusername",newUsername);
                if(newPassword!=null && newPassword.length()>0) AppCore.getInstance().saveSetting("password",newPassword);

                // Variant 57 sends an XML-RPC createAccount call through AppCore.startRequest
                // instead of fetching the template URI, and it starts no CreateUserThread.
                if(AppConfig.buildVariant==57)
                {
                    //sippy
                    String sipyMsg="<?xml version=\"1.0\"?>"+
                            "<methodCall>"+
                            "<methodName>createAccount</methodName>"+
                            "<params><param><value><struct>"+
                            "<member><name>username</name><value><string>"+"USERNAME"+"</string></value></member>"+
                            "<member><name>web_password</name><value><string>"+"PASSWORD"+"</string></value></member>"+
                            "<member><name>authname</name><value><string>"+"USERNAME"+"</string></value></member>"+
                            "<member><name>voip_password</name><value><string>"+"PASSWORD"+"</string></value></member>"+
                            "<member><name>i_tariff</name><value><int>"+"Nill"+"</int></value></member>"+
                            "</struct></value></param></params>"+
                            "</methodCall>";

                    // The password is XML-escaped with '&' handled first, so the '&' in "&lt;" is
                    // not escaped a second time; the username goes in raw, already limited by the
                    // username pattern above.
                    String xmlPassword=newPassword.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");

                    sipyMsg=sipyMsg.replace("USERNAME",newUsername);
                    // The log copy is taken before the password is substituted, so the log shows
                    // the literal word PASSWORD in its place.
                    String sipyLogMsg=sipyMsg;
                    sipyMsg=sipyMsg.replace("PASSWORD",xmlPassword);

                    AppCore.getInstance().log(4, "EVENT, NewUserReg uri sippy: "+sipyLogMsg);

                    AppCore.getInstance().startRequest(sipyMsg,"","","","","newuser_sippy");
                }
                else
                {
                    // The worker fetches the URL off the UI thread and posts "finishactivity" back
                    // through threadHandler, which closes this form when a response or an HTTPS
                    // error arrives.
                    CreateUserThread createuser=new CreateUserThread();
                    createuser.url=newUserRegUri;
                    createuser.action="finishactivity";
                    createuser.start();
                    if(Settings.instance!=null) Settings.instance.startResultTimer();

                    AppCore.getInstance().log(4, "EVENT, NewUserReg uri: "+maskPassword(newUserRegUri));
                }
              }
              catch(Throwable e)
              {
                  AppCore.getInstance().logException(2, "newusereg create", e);
              }
            }
        });

        cancelbutton.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
          try
          {
              // Variant 56 also closes the Settings screen if an instance of it exists.
              if(AppConfig.buildVariant == 56 && Settings.instance!=null) Settings.instance.finish();
              finish();
              AppCore.getInstance().log(5,"EVENT, newusereg onCreate cancel onclick");
          }
          catch(Throwable e)
          {
              AppCore.getInstance().logError(3, "set onclick for view gg61", e);
          }
          }
        });

        picturebutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                try
                {
                    // setCancelable(false) means the back key cannot dismiss this dialog; its OK
                    // button passes this activity to ImageCaptureClickListener2.
                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(NewUserReg.this);


                    dialog1.setMessage(getResources().getString(R.string.picture_msg));

                    dialog1.setCancelable(false);
                    dialog1.setPositiveButton(getResources().getString(R.string.btn_ok),new ImageCaptureClickListener2(NewUserReg.this));

                    AlertDialog alert=dialog1.create();
                    alert.setTitle(getResources().getString(R.string.picture));
                    alert.setIcon(R.drawable.dropdown);
                    alert.show();

                }
                catch(Throwable e)
                {
                    AppCore.getInstance().logException(2, "newusereg TakePicture", e);
                }
            }
        });

        }
        catch(Throwable e)
        {
            AppCore.getInstance().logException(2, "newusereg create", e);
        }
    }

    /**
     * These views are bound in onCreate and read by the Create handler; whether a row is checked
     * depends on its layout's visibility, not on the field's own.
     */
    public EditText usernameField = null;
    public EditText passwordField = null;
    public EditText emailField = null;
    public EditText fullNameField = null;
    public EditText phoneNumberField = null;
    public EditText addressField = null;
    public EditText countryField = null;
    public EditText birthdayField = null;
    public EditText genderField = null;
    public EditText forgotPasswordQuestionField = null;
    public EditText forgotPasswordAnswerField = null;

    public LinearLayout usernameLabelLayout = null;
    public LinearLayout usernameLayout = null;
    public LinearLayout passwordLabelLayout = null;
    public LinearLayout passwordLayout = null;
    public EditText customDidField = null;
    public Spinner customDidSpinner = null;
    public LinearLayout emailLabelLayout = null;
    public LinearLayout emailLayout = null;
    public LinearLayout fullNameLabelLayout = null;
    public LinearLayout fullNameLayout = null;
    public LinearLayout phoneNumberLabelLayout = null;
    public LinearLayout phoneNumberLayout = null;
    public LinearLayout addressLabelLayout = null;
    public LinearLayout addressLayout = null;
    public LinearLayout countryLabelLayout = null;
    public LinearLayout countryLayout = null;
    public LinearLayout birthdayLabelLayout = null;
    public LinearLayout birthdayLayout = null;
    public LinearLayout genderLabelLayout = null;
    public LinearLayout genderLayout = null;
    public LinearLayout forgotPasswordQuestionLabelLayout = null;
    public LinearLayout forgotPasswordQuestionLayout = null;
    public LinearLayout forgotPasswordAnswerLabelLayout = null;
    public LinearLayout forgotPasswordAnswerLayout = null;
    public LinearLayout privacyPolicyLayout = null;
    public CheckBox privacyPolicyCheckBox = null;

    /**
     * Hides the password in log text by replacing its URL-encoded form, the form it has inside the
     * request URL, with "****"; for example, password "a b" appears in the URL as "a+b" and is
     * masked. Returns the text unchanged when no password has been entered.
     */
    private static String maskPassword(String text)
    {
        if(text==null || newPassword==null || newPassword.length()<1) return text;
        return text.replace(URLEncoder.encode(newPassword), "****");
    }


    /**
     * Runs a single request for url on its own thread; url and action must be set before start().
     * On success exactly one message reaches threadHandler; on failure only the HTTPS branch sends
     * one.
     */
    public final class CreateUserThread extends Thread
    {
        public String url="";
        public String action="";

        public void run()
        {
            BufferedReader reader = null;
            HttpURLConnection conn = null;
            HttpsURLConnection https = null;
            // stag records the step reached, for the error log
            int stag=1;

            // HTTPS is chosen when "https:" appears anywhere in the lower-cased URL, not only at
            // its start.
            int httpsIndx = url.toLowerCase().indexOf("https:");
            try
            {
            Message msg_obj;
            Bundle b;

            if(httpsIndx>=0)
            {
                setName("CreateUserHttps");
                AppCore.getInstance().log(2, "EVENT, newuser HttpRequest secure https: "+maskPassword(url));


                stag=2;
                URL wsurl = new URL(url);
                stag=3;
                https = (HttpsURLConnection)wsurl.openConnection();
                stag=4;
                // The request fails into the catch block after 12 s without a connection or 25 s
                // without data on a read.
                https.setConnectTimeout(12000);
                stag=5;
                https.setReadTimeout(25000);
                stag=7;
                https.connect();

                stag=8;
                reader = new BufferedReader(new InputStreamReader(https.getInputStream()));
                stag=9;
                StringBuffer buffer = new StringBuffer("");

                String line="";
                int max_line=0;
                String NL = System.getProperty("line.separator");
                stag=10;
                // Empty lines are dropped and each kept line gets the platform line separator;
                // reading stops after 1,000,000 lines, and the partial body is still used.
                while((line = reader.readLine()) != null)
                {
                    max_line++;
                    if(max_line>1000000) { stag=23; AppCore.getInstance().log(5,"EVENT, newuser CreateUserHttp max read exceeded"); break; }
                    if(line.length()>0) buffer.append(line + NL);
                }
                stag=11;
                reader.close();
                reader=null;
                https.disconnect();
                https=null;

                stag=13;
                msg_obj = new Message();
                b = new Bundle();
                msg_obj.what = 0;
                b.putString("action",action);
                // The body goes back as "result" so that threadHandler can pass it on to
                // SmsCodeVerify.
                b.putString("start_smsverify",NewUserSignup.smsCodeFollows());
                b.putString("result",buffer.toString());
                stag=17;
                msg_obj.setData(b);

                threadHandler.sendMessage(msg_obj);
            }
            else
            {
                stag=0;
                setName("CreateUserHttp");
                AppCore.getInstance().log(3, "EVENT, userRegRequesUri = "+maskPassword(url));

                stag=3;
                URL wsurl = new URL(url);
                stag=4;
                conn = (HttpURLConnection)wsurl.openConnection();
                stag=5;
                conn.setConnectTimeout(12000);
                conn.setReadTimeout(25000);
                stag=6;
                conn.setDefaultUseCaches(false);
                conn.setUseCaches(false);
                stag=8;
                conn.setAllowUserInteraction(false);
                stag=9;
                conn.setInstanceFollowRedirects(true);
                stag=10;
                conn.setDoOutput(false);
                conn.setDoInput(true);
                stag=12;
                conn.setRequestMethod("GET");
                stag=13;
                // getResponseCode() already sends the request, so the connect() after it is
                // ignored on the open connection; getInputStream() throws for error statuses of
                // 400 and above, which lands in the catch block.
                conn.getResponseCode();
                stag=15;
                conn.connect();

                stag=16;
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer buffer = new StringBuffer("");

                String line = "";
                int max_line=0;
                String NL = System.getProperty("line.separator");
                while((line = reader.readLine()) != null)
                {
                    max_line++;
                    if(max_line>1000000) { stag=23; AppCore.getInstance().log(5,"EVENT,userRegRequesUri max read exceeded"); break; }
                    if(line.length()>0) buffer.append(line + NL);
                }
                // Each close is wrapped on its own so that a failure here does not skip the result
                // handoff below.
                try{ reader.close(); reader=null; }catch(Throwable ee){}
                try{ conn.disconnect(); conn=null; }catch(Throwable ee){}

                // On the plain HTTP path, the body reaches other code through Settings.pendingText
                // rather than through the message bundle.
                synchronized(Settings.pendingText)
                {
                    String rect = buffer.toString();
                    Settings.pendingText = rect;
                }
                AppCore.getInstance().log(4,"EVENT, NewUserReg request result: "+buffer.toString());

                msg_obj = new Message();
                b = new Bundle();
                msg_obj.what = 0;
                b.putString("action",action);
                b.putString("start_smsverify",NewUserSignup.smsCodeFollows());
                msg_obj.setData(b);

                threadHandler.sendMessage(msg_obj);
            }

            }catch(Throwable e)
            {
                // Only HTTPS failures post a message; it carries the action but no
                // start_smsverify, so the form closes without the SMS step. Plain HTTP failures
                // are only logged, and the form stays open.
                if(httpsIndx>=0)
                {
                    AppCore.getInstance().logException(3, "newuser CreateUserHttp (" + stag + ") " + maskPassword(url), e);
                    try
                    {
                        Message msg_obj = new Message();
                        Bundle b = new Bundle();
                        msg_obj.what = 0;
                        b.putString("result","ERROR, newuser CreateUserHttp exception");
                        b.putString("action",action);
                        msg_obj.setData(b);
                        threadHandler.sendMessage(msg_obj);
                    }catch(Throwable ee){}
                }
                else AppCore.getInstance().logException(2, "newusereg CreateUser HTTP request (" + stag + ")", e);
            }
            // Releases whatever is still open after an exception; the success paths set these
            // references to null after closing them.
            try{ if(conn!=null) conn.disconnect(); }catch(Throwable ee){}
            try{ if(https!=null) https.disconnect(); }catch(Throwable ee){}
            try{ if(reader!=null) reader.close(); }catch(Throwable ee){}
        }
    }

    /**
     * Shows a two-button account-type dialog that an outside touch cannot dismiss; each button
     * closes the dialog and issues a "newuserdid" request through AppCore.startRequest.
     */
    public final void showAccountTypeDialog()
    {
        try
        {
            String title=getResources().getString(R.string.choose_account_type_title);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout=inflater.inflate(R.layout.adialog_account_type,(ViewGroup)findViewById(R.id.root_layout));
            Button btn_standard=(Button)layout.findViewById(R.id.btn_standard);
            AppCore.getInstance().styleButton(this,btn_standard);
            Button btn_premium=(Button)layout.findViewById(R.id.btn_premium);
            AppCore.getInstance().styleButton(this,btn_premium);
            btn_standard.setText(R.string.btn_account_type_standard);
            btn_premium.setText(R.string.btn_account_type_premium);
            builder.setView(layout);
            AlertDialog dialog=builder.create();
            dialog.setTitle(title);
            dialog.setIcon(R.drawable.dropdown);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            btn_standard.setOnClickListener(new StandardAccountClickListener(dialog));
            // Premium differs from the standard button only in the value put for COUNT, 3 instead
            // of 1.
            btn_premium.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View view)
              {
                  try
                  {
                      dialog.cancel();
                      AppCore.getInstance().log(5,"EVENT, newusereg ChooseAccountType premium onclick");


                      String uri="";
                      uri=uri.replace("COUNT","3");

                      AppCore.getInstance().startRequest(uri,"","","","","newuserdid");

                  }
                  catch(Throwable e)
                  {
                      AppCore.getInstance().logError(3, "set onclick for view fr", e);
                  }
              }
            });
        }
        catch(Throwable e)
        {
            AppCore.getInstance().logException(2, "newusereg ChooseAccountType", e);
        }
    
    }

    /**
     * Shows a long toast centred vertically; it is used for validation errors.
     */
    public final void showToast(String msg)
    {
        try
        {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        }
        catch(Throwable e)
        {
          AppCore.getInstance().logException(2, "newusereg ShowToast", e);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only request code 199 with RESULT_OK is handled; any other result is ignored.
        if(requestCode==199)
        {
    	    if(resultCode == Activity.RESULT_OK)
            {
            try
            {        	
            BitmapFactory.decodeFile(pictureFile.getAbsolutePath());

            
            // The mail has no recipient and uses the current static username and newPhone; after a
            // press of Create that passes validation, newPhone holds the URL-encoded number, e.g.
            // "+4412" as "%2B4412".
            String MSG = newUsername+"";
	        Intent i = new Intent(Intent.ACTION_SEND);
	        i.setType("message/rfc822");
	        i.putExtra(Intent.EXTRA_EMAIL,new String[]{"" });
	        i.putExtra(Intent.EXTRA_SUBJECT, newUsername+" - "+newPhone);
	        i.putExtra(Intent.EXTRA_TEXT, MSG);
	        // The picture is attached as a file: URI to pictureFile; a null pictureFile throws,
	        // and the outer catch logs it.
	        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));
	        try
	        {
	            // The chooser lets the user pick a mail app; when none is installed, a toast and a
	            // log entry take its place.
	            startActivity(Intent.createChooser(i, "Send mail..."));
	        }
	        catch (ActivityNotFoundException ex)
	        {
	            showToast("There are no email clients installed.");
	            AppCore.getInstance().log(2, "ERROR, newusereg onActivityResult There are no email clients installed.");
	        }            
            }
            catch(Throwable e)
    	    {		           	
    	        AppCore.getInstance().logException(2, "newusereg onActivityResult", e);
    	    }
    		}
    	}
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) 
    {   	 
      try
      {
        super.onConfigurationChanged(newConfig);
      }
      catch(Throwable e)
      {
    	AppCore.getInstance().logException(2, "newusereg onConfigurationChanged", e);
      }
    }
    
    @Override
    public final void onDestroy()
    {
      try
      {
        super.onDestroy();
        // The reference is cleared only if no newer NewUserReg has already replaced it.
        if(instance==this) instance=null;

        // uiVisible is set true in onCreate, onRestart and onResume, and false in onPause, onStop
        // and onDestroy.
        PhoneService.uiVisible=false;

        AppCore.getInstance().logEvent("EVENT, newusereg destroyed",5);
      }
      catch(Throwable e)
      {
          AppCore.getInstance().logException(2, "newusereg onDestroy", e);
      }
    }

    @Override
    public final void onPause()
    {
      try
      {
        super.onPause();

        PhoneService.uiVisible=false;

        AppCore.getInstance().logEvent("EVENT, newusereg paused",5);
      }
      catch(Throwable e)
      {
          AppCore.getInstance().logException(2, "newusereg onPause", e);
      }
    }

    @Override
    public final void onRestart()
    {
      try
      {
        super.onRestart();
        PhoneService.uiVisible=true;
        AppCore.getInstance().logEvent("EVENT, newusereg restarted",5);
      }
      catch(Throwable e)
      {
           AppCore.getInstance().logException(2, "newusereg onRestart", e);
      }
    }

    @Override
    public final void onResume()
    {
      try
      {
        super.onResume();

        PhoneService.uiVisible=true;

        // Stores the elapsed-realtime clock in PhoneService.createdTime on each resume.
        PhoneService.createdTime=SystemClock.elapsedRealtime();
        PhoneService.createdTime=SystemClock.elapsedRealtime();

        AppCore.getInstance().logEvent("EVENT, newusereg resumed",5);

        // Variant 53 shows the account-type dialog on every resume, including on return from
        // another screen.
        if(AppConfig.buildVariant==53) showAccountTypeDialog();
      }
      catch(Throwable e)
      {
        AppCore.getInstance().logException(2, "newusereg onResume", e);
      }
    }

    @Override
    public final void onStop()
    {
      try
      {
        super.onStop();

        PhoneService.uiVisible=false;

        AppCore.getInstance().logEvent("EVENT, newusereg stopped",5);
      }
      catch(Throwable e)
      {
         AppCore.getInstance().logException(2, "newusereg onStop", e);
      }
    }

    @Override
    public final void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        PhoneService service=PhoneService.instance;
        // Memory pressure is passed on to the running PhoneService, tagged with this screen's
        // name; with no service running, nothing more happens.
        if(service!=null) service.onTrimMemoryRestart(level,"newusereg");
    }

    @Override
    public final void onUserInteraction()
    {
        try
        {
            // Each touch or key event stores the current elapsed-realtime time in
            // PhoneService.lastIdleTime.
            PhoneService.lastIdleTime=SystemClock.elapsedRealtime();
        }
        catch(Throwable e)
        {
            AppCore.getInstance().logException(3, "newusereg onUserInteraction", e);
        }
    }
    
    
}
