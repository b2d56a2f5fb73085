/*
 * Collects sign-up details for a new account, checks them and sends them to a provisioning server
 * whose address template comes from the stored new_user_reg_uri setting. onCreate decides which
 * field rows to show from that template, using its DISPLAYFIELDS parameter or else the placeholder
 * words it contains. Create validates the visible rows, fills the template into requestUri and
 * hands it to a SignupRequestThread, which posts the server's answer to the static resultHandler.
 * resultHandler judges success, stores credentials or opens SmsCodeVerify, and closes the screen.
 * Typed values reach the handler through static fields and the static instance, which onCreate
 * sets and onDestroy clears, while handleHttpResponse separately handles answers for country
 * lists, form fields, DID numbers and dynamic accounts, keyed by an action name.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.ImageCaptureClickListener;
import app.log.AppCore;
import app.log.FtpUploadThread;

/**
 * Each lifecycle and action method wraps its body in a try/catch that logs through
 * AppCore.logException, so a failure in one step skips the rest of that method without ending the
 * activity.
 */
public class NewUserSignup extends MyBaseActivity
{
  /**
   * Static so the static resultHandler can read what was typed. Create overwrites them on every
   * call, and afterwards the name parts, phone, address, country, birthday, gender and the
   * forgot-password pair hold URL-encoded text, while userName, password and email keep the
   * trimmed text as typed.
   */
  public static String userName="", password="", email="", fullName="", firstName="", lastName="", phoneNumber="", address="", country="", birthday="", gender="", forgotPasswordQuestion="", forgotPasswordAnswer="", requestUri="";
  /**
   * The live activity as seen from static code; resultHandler uses it to show toasts, start
   * SmsCodeVerify and finish the screen. onDestroy clears it only while it still points to the
   * activity being destroyed, so a newer instance is not wiped out by an older one.
   */
  public static NewUserSignup instance;
  /**
   * Rebuilt by handleHttpResponse for get_new_user_form_fields; each entry is a list of six
   * strings in the order name, display name, type, default value, mandatory, validation.
   */
  public static ArrayList formFields;
  /**
   * Read in onActivityResult as the picture to attach, so it must be assigned before the capture
   * result comes back.
   */
  public File pictureFile;
  public EditText usernameInput = null;
  public EditText passwordInput = null;
  public EditText emailInput = null;
  public EditText fullNameInput = null;
  public EditText firstNameInput = null;
  public EditText lastNameInput = null;
  public EditText phoneInput = null;
  public EditText addressInput = null;
  public EditText countryInput = null;
  public EditText birthdayInput = null;
  public EditText genderInput = null;
  public EditText extraInput = null;
  public EditText forgotPasswordQuestionInput = null;
  public EditText forgotPasswordAnswerInput = null;
  /**
   * Each form item has a label row and an input row, and onCreate always switches the two
   * together. The input row's visibility is what Create tests to decide whether the item gets
   * validated.
   */
  public LinearLayout usernameLabelLayout = null;
  public LinearLayout usernameLayout = null;
  public LinearLayout passwordLabelLayout = null;
  public LinearLayout passwordLayout = null;
  public LinearLayout passwordVerifyLabelLayout = null;
  public LinearLayout passwordVerifyLayout = null;
  public LinearLayout customDidLabelLayout = null;
  /**
   * Shown by the newuserdid branch of handleHttpResponse: this text field holds a single offered
   * number, and the spinner below holds a list of them. Whichever of the two is visible supplies
   * phoneNumber in Create.
   */
  public EditText customDidInput = null;
  public Spinner customDidSpinner = null;
  public LinearLayout emailLabelLayout = null;
  public LinearLayout emailLayout = null;
  public LinearLayout fullNameLabelLayout = null;
  public LinearLayout fullNameLayout = null;
  public LinearLayout firstNameLabelLayout = null;
  public LinearLayout firstNameLayout = null;
  public LinearLayout lastNameLabelLayout = null;
  public LinearLayout lastNameLayout = null;
  public LinearLayout phoneLabelLayout = null;
  public LinearLayout phoneLayout = null;
  public LinearLayout addressLabelLayout = null;
  public LinearLayout addressLayout = null;
  public LinearLayout countryLabelLayout = null;
  public LinearLayout countryLayout = null;
  public LinearLayout birthdayLabelLayout = null;
  public LinearLayout birthdayLayout = null;
  public LinearLayout genderLabelLayout = null;
  public LinearLayout genderLayout = null;
  public LinearLayout extraLabelLayout = null;
  public LinearLayout extraLayout = null;
  public LinearLayout forgotPasswordQuestionLabelLayout = null;
  public LinearLayout forgotPasswordQuestionLayout = null;
  public LinearLayout forgotPasswordAnswerLabelLayout = null;
  public LinearLayout forgotPasswordAnswerLayout = null;
  /**
   * Hidden in onCreate and shown when a signup request starts. resultHandler hides it again on
   * every answer, and onDestroy hides it too.
   */
  public RelativeLayout progressLayout = null;
  public LinearLayout privacyPolicyLayout = null;
  public CheckBox privacyPolicyCheckBox = null;
  /**
   * Parallel lists filled for serverType 50: index i in countryNames belongs with index i in
   * countryCodes, and index 0 is an empty entry in both.
   */
  public ArrayList countryNames = null;
  public ArrayList countryCodes = null;

  /**
   * Each caller reads the setting afresh, so a changed new_user_reg_uri applies from the next call
   * on. The result is URL-decoded and trimmed.
   */
  public static String getSignupUri()
  {
    try
    {
      return URLDecoder.decode(AppCore.getInstance().readSetting("new_user_reg_uri",false),"UTF-8").trim();
    }
    catch (Throwable e)
    {
      // Any failure while reading or decoding becomes an empty string. onCreate treats that as
      // having no template and shows no dynamic rows.
      AppCore.getInstance().logException(2, "newusersignup GetUriNU", e);
      return "";
    }
  }

  /**
   * A signup URI with an SMSVERIFYURL parameter says that an SMS code follows the signup: the
   * answer opens SmsCodeVerify, which confirms the code there.
   */
  public static String smsCodeFollows()
  {
    // The answer is returned as text because it travels in the result Bundle under
    // start_smsverify, and resultHandler compares it with "true".
    return AppCore.getUriParam(getSignupUri(), "SMSVERIFYURL").length() > 0 ? "true" : "false";
  }

  public static String getSecondSignupUri()
  {
    try
    {
      return URLDecoder.decode("","UTF-8").trim();
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup GetUriSecondNU", e);
      return "";
    }
  }

  /**
   * onResume calls this whenever serverType is 53, so the choice is offered again on every resume.
   * The standard button is handled by StandardAccountClickListener, which receives the dialog so
   * it can close it.
   */
  public final void showAccountTypeDialog()
  {
    try
    {
      final String msg = getResources().getString(R.string.choose_account_type_title);

      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
      LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.adialog_account_type,(ViewGroup)this.findViewById(R.id.root_layout));
      final AlertDialog dialog;

      Button standard = (Button)layout.findViewById(R.id.btn_standard);
      AppCore.getInstance().styleButton(this,standard);
      Button premium = (Button)layout.findViewById(R.id.btn_premium);
      AppCore.getInstance().styleButton(this,premium);

      standard.setText(R.string.btn_account_type_standard);
      premium.setText(R.string.btn_account_type_premium);

      dialogBuilder.setView(layout);

      dialog = dialogBuilder.create();
      dialog.setTitle(msg);
      dialog.setIcon(R.drawable.dropdown);
      dialog.show();

      // Called after show. The dialog can still be cancelled with the back key, because
      // setCancelable stays at its default.
      dialog.setCanceledOnTouchOutside(false);

      standard.setOnClickListener(new StandardAccountClickListener(dialog));

      premium.setOnClickListener( new View.OnClickListener()
                                  {
                                    @Override
                                    public void onClick(View v)
                                    {
                                      dialog.cancel();
                                      AppCore.getInstance().log(5, "EVENT, newusersignup ChooseAccountType premium onclick");
                                      String qs = "".replace("COUNT", "3");
                                      // The action name newuserdid matches the branch of
                                      // handleHttpResponse that shows the DID text field or
                                      // spinner.
                                      AppCore.getInstance().httpRequest(qs,"","","","","newuserdid");
                                    }
                                  }
      );
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup ChooseAccountType", e);
    }
  }

  public final void CloseNewUser()
  {
    try
    {
      // The isFinishing check means repeated calls do not call finish a second time.
      if (!NewUserSignup.this.isFinishing())
        NewUserSignup.this.finish();
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup CloseNewUser", e);
    }
  }

  /**
   * Runs from the create button. It reads every input and validates only the items whose input row
   * is visible, in a fixed order: username, password, DID, email, first name, last name, phone,
   * address, privacy box. The first failing check shows its toast and returns, so the user sees
   * one message at a time. After that the values are encoded, the template is filled and the
   * request is sent.
   */
  public final void Create()
  {
    try
    {
      // Inputs are read even when their rows are hidden. A hidden value is still substituted if
      // the template names its placeholder.
      userName = usernameInput.getText().toString().trim();
      password = passwordInput.getText().toString().trim();
      email = emailInput.getText().toString().trim();
      fullName = fullNameInput.getText().toString().trim();
      firstName = firstNameInput.getText().toString().trim();
      lastName = lastNameInput.getText().toString().trim();
      phoneNumber = phoneInput.getText().toString().trim();
      address = addressInput.getText().toString().trim();
      country = countryInput.getText().toString().trim();
      birthday = birthdayInput.getText().toString().trim();
      gender = genderInput.getText().toString().trim();
      String extra = extraInput.getText().toString().trim();
      forgotPasswordQuestion = forgotPasswordQuestionInput.getText().toString().trim();
      forgotPasswordAnswer = forgotPasswordAnswerInput.getText().toString().trim();

      // The spinner is checked after the text field, so if both were visible the spinner's
      // selection would win. Either one replaces what the phone input held.
      if (customDidInput.getVisibility() == View.VISIBLE)
        NewUserSignup.phoneNumber = customDidInput.getText().toString().trim();
      if (customDidSpinner.getVisibility() == View.VISIBLE)
        NewUserSignup.phoneNumber = customDidSpinner.getSelectedItem().toString().trim();

      if (usernameLayout.getVisibility() == View.VISIBLE)
      {
        // The minimum is 3 when AppCore.requiresLongUsername says so and 1 otherwise. The pattern
        // below then allows 2 to 120 characters from letters, digits, *, ., _ and -, so "ab"
        // passes and "a b" fails on the space.
        int min = 1;
        if (AppCore.getInstance().requiresLongUsername())
          min = 3;
        if (userName == null || userName.length() < 1)
        {
          showToast(getResources().getString(R.string.err_msg_4));
          return;
        }
        else if (userName.length() < min)
        {
          showToast(getResources().getString(R.string.err_msg_9) + " " + Integer.toString(min) );
          return;
        }    
        else if (!userName.matches("^[A-Za-z0-9*._-]{2,120}$"))
        {
          showToast(getResources().getString(R.string.err_msg_10));
          return;
        }
      }

      if (passwordLayout.getVisibility() == View.VISIBLE)
      {
        // The password needs at least 4 characters, then the same character set and the same 2 to
        // 120 range as the username. "abc" fails on length and "pass word" fails on the space.
        if (password == null || password.length() < 1)
        {
          showToast(getResources().getString(R.string.err_msg_5));
          return;
        }
        else if (password.length() < 4)
        {
          showToast(getResources().getString(R.string.err_msg_11) + " " + Integer.toString(4) );
          return;
        }    
        else if (!password.matches("^[A-Za-z0-9*._-]{2,120}$"))
        {
          showToast(getResources().getString(R.string.err_msg_12));
          return;
        }
      }

      // Only digits and + are accepted, 3 to 25 of them: "+4930123" passes, and "030-123" fails on
      // the hyphen.
      if ((customDidInput.getVisibility() == View.VISIBLE) || (customDidSpinner.getVisibility() == View.VISIBLE))
      {
        if (phoneNumber == null || phoneNumber.length() < 1 || !phoneNumber.matches("^[0-9+]{3,25}$"))
        {
          showToast(getResources().getString(R.string.err_msg_15));
          return;
        }
      }

      if (emailLayout.getVisibility() == View.VISIBLE)
      {
        if (email == null || email.length() < 1)
        {
          showToast(getResources().getString(R.string.err_msg_6));
          return;
        }
        else if (!email.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9|-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
        {
          showToast(getResources().getString(R.string.err_msg_8));
          return;
        }
      }

      // Full name, country, birthday, gender, extra text and the forgot-password pair are
      // optional. These blocks only turn null into "" so the encoding step below always gets a
      // string.
      if (fullNameLayout.getVisibility() == View.VISIBLE)
      {
        if (fullName == null)
          fullName = "";
      }

      if (firstNameLayout.getVisibility()==View.VISIBLE)
      {
        if (firstName == null || firstName.length()<1)
        {
          showToast(getResources().getString(R.string.err_msg_7_1));
          return;
        }
      }

      if (lastNameLayout.getVisibility() == View.VISIBLE)
      {
        if (lastName == null || lastName.length() < 1)
        {
          showToast(getResources().getString(R.string.err_msg_7_2));
          return;
        }
      }

      // When a DID is visible, phoneNumber already holds the chosen number. A visible phone row
      // therefore checks that number against the pattern rather than the typed phone.
      if (phoneLayout.getVisibility()==View.VISIBLE)
      {
        if (phoneNumber == null || phoneNumber.length() < 1)
        {
          showToast(getResources().getString(R.string.err_msg_150));
          return;
        }
        else if (!phoneNumber.matches("^[0-9+]{3,25}$"))
        {
          showToast(getResources().getString(R.string.err_msg_15));
          return;
        }
      }

      if (addressLayout.getVisibility()==View.VISIBLE)
      {
        if (address != null && address.length() > 0)
        {
          // Allowed are letters, digits, space, period, comma, semicolon and hyphen, up to 240
          // characters. "Apt 4, Main St." passes and "Main St #4" fails on the #, while an empty
          // address is allowed and becomes "".
          if (address.length() > 240)
          {
            showToast(getResources().getString(R.string.err_msg_16));
            return;
          }
          else
          {
            boolean err = false;
            for (int i = 0; i < address.length(); i++)
            {
              if (!Character.isDigit(address.charAt(i)) && !Character.isLetter(address.charAt(i)) && address.charAt(i) != ' ' && address.charAt(i) != '.' && address.charAt(i) != ',' && address.charAt(i) != ';' && address.charAt(i) != '-')
              {
                err = true;
                break;
              }
            }
            if (err)
            {
              showToast(getResources().getString(R.string.err_msg_16));
              return;
            }
            else
            {
              // The words are joined with single spaces; the URL encoding further down turns each
              // into %20. Example: "12 Main St" becomes "12%20Main%20St".
              String[] splits = address.split(" ");
              // Each piece is trimmed before the pieces are joined again with one space between
              // them.
              for (int i=0; i<splits.length; i++)
                splits[i] = splits[i].trim();
              address = splits[0];
              for (int i=1; i<splits.length; i++)
                address += " " + splits[i].trim();
            }
          }
        }
        else
          address = "";
      }

      if (countryLayout.getVisibility()==View.VISIBLE)
      {
        if (country == null)
          country = "";
      }

      if (birthdayLayout.getVisibility()==View.VISIBLE)
      {
        if (birthday == null)
          birthday = "";
      }

      if (genderLayout.getVisibility()==View.VISIBLE)
      {
        if (gender == null)
          gender = "";
      }

      if (extraLayout.getVisibility()==View.VISIBLE)
      {
        if (extra == null)
          extra = "";
      }

      if (forgotPasswordQuestionLayout.getVisibility()==View.VISIBLE)
      {
        if (forgotPasswordQuestion == null)
          forgotPasswordQuestion = "";
      }

      if (forgotPasswordAnswerLayout.getVisibility()==View.VISIBLE)
      {
        if (forgotPasswordAnswer == null)
          forgotPasswordAnswer = "";
      }

      // This is enforced only when a privacy policy URL is configured, because onCreate makes this
      // row visible only in that case.
      if (privacyPolicyLayout.getVisibility()==View.VISIBLE && !privacyPolicyCheckBox.isChecked())
      {
        showToast(getResources().getString(R.string.err_msg_privacy_policy));
        return;
      }

      // A leading * on the stored template is dropped before filling. getSignupUri has already
      // trimmed the template, so the check sees its first real character.
      String uri = getSignupUri();
      if (uri.trim().indexOf("*") == 0)
        uri = uri.substring(1);

      String plainFullName = fullName;
      // Encoding comes after validation, so the limits and patterns apply to the text as typed.
      // Each call re-reads the inputs first, so a retry after a failed answer never encodes a
      // value twice.
      fullName = URLEncoder.encode(fullName);
      firstName = URLEncoder.encode(firstName);
      lastName = URLEncoder.encode(lastName);
      phoneNumber = URLEncoder.encode(phoneNumber);
      address = URLEncoder.encode(address).replace("+", "%20");
      country = URLEncoder.encode(country);
      birthday = URLEncoder.encode(birthday);
      gender = URLEncoder.encode(gender);
      String ex = URLEncoder.encode(extra);
      forgotPasswordQuestion = URLEncoder.encode(forgotPasswordQuestion);
      forgotPasswordAnswer = URLEncoder.encode(forgotPasswordAnswer);

      // Each longer placeholder is replaced before any shorter word inside it. That means
      // [USERNAME] before USERNAME so the brackets go too, FORGOTPASSWORDQUESTION and
      // FORGOTPASSWORDANSWER before PASSWORD, EMAIL before MAIL, and FIRSTNAME and LASTNAME before
      // NAME. With NAME first, "fn=FIRSTNAME" would become "fn=FIRST" followed by the encoded full
      // name. Every replace covers all occurrences.
      requestUri = uri.replace("[USERNAME]", userName);
      requestUri = requestUri.replace("USERNAME", userName);
      requestUri = requestUri.replace("FORGOTPASSWORDQUESTION", forgotPasswordQuestion);
      requestUri = requestUri.replace("FORGOTPASSWORDANSWER", forgotPasswordAnswer);
      requestUri = requestUri.replace("[PASSWORD]", password);
      requestUri = requestUri.replace("PASSWORD", password);
      requestUri = requestUri.replace("[EMAIL]", email);
      requestUri = requestUri.replace("[MAIL]", email);
      requestUri = requestUri.replace("EMAIL", email);
      requestUri = requestUri.replace("MAIL", email);
      requestUri = requestUri.replace("FIRSTNAME", firstName);
      requestUri = requestUri.replace("LASTNAME", lastName);
      requestUri = requestUri.replace("[NAME]", fullName);
      requestUri = requestUri.replace("NAME", fullName);
      requestUri = requestUri.replace("[PHONE]", phoneNumber);
      requestUri = requestUri.replace("PHONE", phoneNumber);
      requestUri = requestUri.replace("[ADDRESS]", address);
      requestUri = requestUri.replace("ADDRESS", address);
      requestUri = requestUri.replace("COUNTRY", country);
      requestUri = requestUri.replace("BIRTHDAY", birthday);
      requestUri = requestUri.replace("GENDER", gender);

      requestUri = requestUri.replace("DEVICEID",PhoneService.getConfig().getDeviceId());

      // EXTRAFIELDKEY names the extra field's placeholder, and the encoded extra text replaces
      // every occurrence of that key. The key is read from the same stored template that onCreate
      // used to decide whether to show the extra row.
      String ekey = AppCore.getUriParam(getSignupUri(),"EXTRAFIELDKEY");
      if (ekey != null && ekey.length() > 0 )
        requestUri = requestUri.replace(ekey,ex);

      // Settings are saved before the request goes out, so they remain even if the signup fails.
      // The display name is stored as typed, not in its encoded form.
      if(email != null && email.length() > 0 )
        AppCore.getInstance().saveSetting("email",email);
      if(plainFullName != null && plainFullName.length() > 0 )
        AppCore.getInstance().saveSetting("displayname",plainFullName);
      if (userName != null && userName.length() > 0 )
        AppCore.getInstance().saveSetting("sipusername",userName);
      if (password != null && password.length() > 0 )
        AppCore.getInstance().saveSetting("password",password);

      // For serverType 57 the filled URL is not sent. Instead an XML-RPC createAccount call
      // carrying the username and password goes through AppCore.httpRequest under the action
      // newuser_sippy, without the progress overlay or a SignupRequestThread.
      if (AppConfig.serverType == 57)
      {
        String sippyRequest1 = 
               "<?xml version=\"1.0\"?>" +
               "<methodCall>" +
               "<methodName>createAccount</methodName>" +
               "<params>" +
               "<param>" +
               "<value>" +
               "<struct>" +
               "<member><name>username</name><value><string>USERNAME</string></value></member>" +
               "<member><name>web_password</name><value><string>PASSWORD</string></value></member>" +
               "<member><name>authname</name><value><string>USERNAME</string></value></member>" +
               "<member><name>voip_password</name><value><string>PASSWORD</string></value></member>" +
               "<member><name>i_tariff</name><value><int>Nill</int></value></member>" +

               "</struct>" +
               "</value>" +
               "</param>" +
               "</params>" +
               "</methodCall>";

        // Because replace covers every occurrence, USERNAME fills both the username and authname
        // members, and PASSWORD fills both password members.
        sippyRequest1 = sippyRequest1.replace("USERNAME", userName);
        sippyRequest1 = sippyRequest1.replace("PASSWORD", password);

        AppCore.getInstance().log(4, "EVENT, NewUserSignup uri sippy: " + sippyRequest1);
        
        AppCore.getInstance().httpRequest(sippyRequest1, "","","","","newuser_sippy");           
      }
      else
      {
        // The overlay stays up until resultHandler hides it, when either the answer or an error
        // message arrives.
        if (progressLayout != null)
          progressLayout.setVisibility(View.VISIBLE);

        SignupRequestThread thr = new SignupRequestThread();
        thr.url = requestUri;
        // finishactivity tells resultHandler to close this screen once the answer passes its
        // checks. A failed answer returns early in the handler and leaves the form open for
        // another try.
        thr.action = "finishactivity";
        thr.start();
        if (Settings.instance != null)
          Settings.instance.startResultTimer();

        AppCore.getInstance().log(4, "EVENT, NewUserSignup uri: " + requestUri);
      }
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup create", e);
    }
  }

  public final void showToast(String text)
  {
    try
    {
      // Used for every validation message and server status, including those the static
      // resultHandler shows through instance.
      Toast toast_message = Toast.makeText(NewUserSignup.this, text, Toast.LENGTH_LONG);
      toast_message.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
      toast_message.show();
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup ShowToast", e);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Only request code 199 together with RESULT_OK is handled, and every other result is ignored.
    // The picture is then offered through a mail chooser, with the username as the body and the
    // username and phone as the subject. phoneNumber is already URL-encoded here if Create ran
    // before.
    if (requestCode == 199)
    {
      if (resultCode == RESULT_OK)
      {
        try
        {
          // If pictureFile was never set, getAbsolutePath throws and the outer catch only logs it,
          // so no chooser appears.
          BitmapFactory.decodeFile(pictureFile.getAbsolutePath());

          String message = "";

          message += userName;

          final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

          emailIntent.setType("message/rfc822");
          emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
          emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, userName + " - " + phoneNumber);
          emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
          emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));

          // ActivityNotFoundException is caught separately so the user gets a toast when no app
          // accepts message/rfc822. Other failures fall through to the outer catch and are only
          // logged.
          try
          {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
          }
          catch (android.content.ActivityNotFoundException ex)
          {
            showToast("There are no email clients installed.");
            AppCore.getInstance().log(2, "ERROR, newusersignup onActivityResult There are no email clients installed.");
          }

        }
        catch (Throwable e)
        {
          AppCore.getInstance().logException(2, "newusersignup onActivityResult", e);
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
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup onConfigurationChanged", e);
    }
  }  
  
  /**
   * Only ever switches field rows to VISIBLE, so a row the layout starts hidden stays hidden
   * unless one of the rules below shows it. Labels, prefilled values and button handlers are set
   * after the visibility rules.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    try
    {
      super.onCreate(savedInstanceState);

      // Set before the rest of setup, so resultHandler can still reach this activity if a later
      // step throws.
      NewUserSignup.instance = this;
      PhoneService.newUserSignupActive = true;

      AppCore.getInstance().log(5, "EVENT, newusersignup created");
      
      AppCore.getInstance().initActivity(NewUserSignup.this);
      AppCore.getInstance().initActivityTitle(NewUserSignup.this,"");

      setContentView(R.layout.new_user_signup);
      AppCore.initWindow(NewUserSignup.this);
      AppCore.getInstance().initLayout(NewUserSignup.this);

      PhoneService.skipMediaStart = true;
      
      // A new upload thread is started only when FtpUploadThread.running is false, so recreating
      // the screen does not start a second one while the first is still running.
      if (!FtpUploadThread.running)
        (new FtpUploadThread(null,true,9)).start();
      
      TextView usernameLabel = (TextView) findViewById(R.id.username_label);
      TextView passwordLabel = (TextView) findViewById(R.id.password_label);
      TextView passwordVerifyLabel = (TextView) findViewById(R.id.password_verify_label);
      TextView customDidLabel = (TextView) findViewById(R.id.customdid_label);
      TextView emailLabel = (TextView) findViewById(R.id.email_label);
      TextView fullnameLabel = (TextView) findViewById(R.id.full_name_label);
      TextView firstnameLabel = (TextView) findViewById(R.id.first_name_label);
      TextView lastnameLabel = (TextView) findViewById(R.id.last_name_label);
      TextView phoneNumberLabel = (TextView) findViewById(R.id.phone_number_label);
      TextView addressLabel = (TextView) findViewById(R.id.address_label);
      TextView pictureLabel = (TextView) findViewById(R.id.picture_label);
      TextView countryLabel = (TextView) findViewById(R.id.country_label);
      TextView birthdayLabel = (TextView) findViewById(R.id.birthday_label);
      TextView genderLabel = (TextView) findViewById(R.id.gender_label);
      TextView forgotPasswordQuestionLabel = (TextView) findViewById(R.id.forgotpasswordquestion_label);
      TextView forgotPasswordAnswerLabel = (TextView) findViewById(R.id.forgotpasswordanswer_label);

      // Views can be looked up only after setContentView. The label TextViews stay local because
      // they are only given their texts here.
      privacyPolicyCheckBox = (CheckBox) findViewById(R.id.privacy_policy);
      usernameLabelLayout = (LinearLayout) findViewById(R.id.layout_username_label);
      usernameLayout = (LinearLayout) findViewById(R.id.layout_username);
      passwordLabelLayout = (LinearLayout) findViewById(R.id.layout_password_label);
      passwordLayout = (LinearLayout) findViewById(R.id.layout_password);
      passwordVerifyLabelLayout = (LinearLayout) findViewById(R.id.layout_password_verify_label);
      passwordVerifyLayout = (LinearLayout) findViewById(R.id.layout_verify_password);
      customDidLabelLayout = (LinearLayout) findViewById(R.id.layout_customdid_label);
      customDidInput = (EditText) findViewById(R.id.customdid);
      customDidSpinner = (Spinner) findViewById(R.id.customdid_spinner);
      emailLabelLayout = (LinearLayout) findViewById(R.id.layout_email_label);
      emailLayout = (LinearLayout) findViewById(R.id.layout_email);
      fullNameLabelLayout = (LinearLayout) findViewById(R.id.layout_fullname_label);
      fullNameLayout = (LinearLayout) findViewById(R.id.layout_fullname);
      firstNameLabelLayout = (LinearLayout) findViewById(R.id.layout_firstname_label);
      firstNameLayout = (LinearLayout) findViewById(R.id.layout_firstname);
      lastNameLabelLayout = (LinearLayout) findViewById(R.id.layout_lastname_label);
      lastNameLayout = (LinearLayout) findViewById(R.id.layout_lastname);
      phoneLabelLayout = (LinearLayout) findViewById(R.id.layout_phonenr_label);
      phoneLayout = (LinearLayout) findViewById(R.id.layout_phonenr);
      addressLabelLayout = (LinearLayout) findViewById(R.id.layout_address_label);
      addressLayout = (LinearLayout) findViewById(R.id.layout_address);
      LinearLayout pictureLabelLayout = (LinearLayout) findViewById(R.id.layout_picture_label);
      LinearLayout pictureLayout = (LinearLayout) findViewById(R.id.layout_picture);
      countryLabelLayout = (LinearLayout) findViewById(R.id.layout_country_label);
      countryLayout = (LinearLayout) findViewById(R.id.layout_country);
      birthdayLabelLayout = (LinearLayout) findViewById(R.id.layout_birthday_label);
      birthdayLayout = (LinearLayout) findViewById(R.id.layout_birthday);
      genderLabelLayout = (LinearLayout) findViewById(R.id.layout_gender_label);
      genderLayout = (LinearLayout) findViewById(R.id.layout_gender);
      extraLabelLayout = (LinearLayout) findViewById(R.id.layout_extra_label);
      extraLayout = (LinearLayout) findViewById(R.id.layout_extra);
      forgotPasswordQuestionLabelLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordquestion_label);
      forgotPasswordQuestionLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordquestion);
      forgotPasswordAnswerLabelLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordanswer_label);
      forgotPasswordAnswerLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordanswer);
      privacyPolicyLayout = (LinearLayout) findViewById(R.id.layout_privacy_policy);

      LinearLayout formContentLayout = (LinearLayout)findViewById(R.id.form_content_layout);
      progressLayout = (RelativeLayout)findViewById(R.id.pbar_newuser_layout);
      if (progressLayout != null)
        progressLayout.setVisibility(View.GONE);

      //----------------- beginning of dynamic fields ------------------
      
      String uri = getSignupUri();
      
      // serverType 57 always shows username, password and full name. The template rules that
      // follow can only add more rows.
      if (AppConfig.serverType == 57)
      {
        usernameLabelLayout.setVisibility(View.VISIBLE);
        usernameLayout.setVisibility(View.VISIBLE);
        passwordLabelLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        fullNameLabelLayout.setVisibility(View.VISIBLE);
        fullNameLayout.setVisibility(View.VISIBLE);
      }

      if (uri.length() > 0)
      {
        // A DISPLAYFIELDS list takes priority over scanning for placeholders. It is lowercased and
        // split on commas with no trimming, so "username,email" shows two rows, while "username,
        // email" shows only username because " email" matches nothing. birthday is not one of the
        // names here; it can only appear through placeholder scanning.
        String displayFields = AppCore.getUriParam(uri,"DISPLAYFIELDS");
        if (displayFields != null && displayFields.length()>0)
        {
          String[] fields = displayFields.toLowerCase().split(",");
          
          if (Arrays.asList(fields).contains("username"))
          {
            usernameLabelLayout.setVisibility(View.VISIBLE);
            usernameLayout.setVisibility(View.VISIBLE);
          }
            
          if (Arrays.asList(fields).contains("password"))
          {
            passwordLabelLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("passwordverify"))
          {
            passwordVerifyLabelLayout.setVisibility(View.VISIBLE);
            passwordVerifyLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("firstname"))
          {
            firstNameLabelLayout.setVisibility(View.VISIBLE);
            firstNameLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("lastname"))
          {
            lastNameLabelLayout.setVisibility(View.VISIBLE);
            lastNameLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("name"))
          {
            fullNameLabelLayout.setVisibility(View.VISIBLE);
            fullNameLayout.setVisibility(View.VISIBLE);
          }
            
          // Either mail or email in the list shows the email row.
          if (Arrays.asList(fields).contains("mail") || Arrays.asList(fields).contains("email"))
          {
            emailLabelLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("phone"))
          {
            phoneLabelLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("address"))
          {
            addressLabelLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("country"))
          {
            countryLabelLayout.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("gender"))
          {
            genderLabelLayout.setVisibility(View.VISIBLE);
            genderLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("forgotpasswordquestion"))
          {
            forgotPasswordQuestionLabelLayout.setVisibility(View.VISIBLE);
            forgotPasswordQuestionLayout.setVisibility(View.VISIBLE);
          }

          if (Arrays.asList(fields).contains("forgotpasswordanswer"))
          {
            forgotPasswordAnswerLabelLayout.setVisibility(View.VISIBLE);
            forgotPasswordAnswerLayout.setVisibility(View.VISIBLE);
          }

          // The extra row needs both EXTRAFIELDCAPTION and EXTRAFIELDKEY, and the caption serves
          // as both label and hint. Only this DISPLAYFIELDS path can show the extra row.
          String caption = AppCore.getUriParam(uri,"EXTRAFIELDCAPTION");
          String key = AppCore.getUriParam(uri,"EXTRAFIELDKEY");
          if (caption != null && caption.length()>0 && key != null && key.length()>0 )
          {
            extraLabelLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);
            TextView extraLabel = (TextView) findViewById(R.id.extra_label);
            extraLabel.setText(caption);
            // This local finds the same view that the field extraInput is given further down in
            // onCreate.
            EditText extraInput = (EditText) findViewById(R.id.extra);
            extraInput.setHint(caption);
          }
        }
        else
        {
          // Without DISPLAYFIELDS, a row appears when its placeholder word occurs anywhere in the
          // template, matched as a substring. MAIL also matches EMAIL, and PASSWORD also matches
          // inside FORGOTPASSWORDQUESTION, so a template with the forgot-password pair always
          // shows the password row. The full name needs =NAME so that FIRSTNAME or LASTNAME alone
          // do not show it, and first and last name have no rule on this path.
          if (uri.indexOf("USERNAME") >=0 )
          {
            usernameLabelLayout.setVisibility(View.VISIBLE);
            usernameLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("PASSWORD") >=0 )
          {
            passwordLabelLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("MAIL") >=0 )
          {
            emailLabelLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("=NAME") >=0 )
          {
            fullNameLabelLayout.setVisibility(View.VISIBLE);
            fullNameLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("PHONE") >=0 )
          {
            phoneLabelLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("ADDRESS") >=0 )
          {
            addressLabelLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("COUNTRY") >=0 )
          {
            countryLabelLayout.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("BIRTHDAY") >=0 )
          {
            birthdayLabelLayout.setVisibility(View.VISIBLE);
            birthdayLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("GENDER") >=0 )
          {
            genderLabelLayout.setVisibility(View.VISIBLE);
            genderLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("FORGOTPASSWORDQUESTION") >=0 )
          {
            forgotPasswordQuestionLabelLayout.setVisibility(View.VISIBLE);
            forgotPasswordQuestionLayout.setVisibility(View.VISIBLE);
          }
    
          if (uri.indexOf("FORGOTPASSWORDANSWER") >=0 )
          {
            forgotPasswordAnswerLabelLayout.setVisibility(View.VISIBLE);
            forgotPasswordAnswerLayout.setVisibility(View.VISIBLE);
          }
        }
      }
      
      //----------------- end of dynamic fields ------------------
      String privacyPolicyUrl = getResources().getString(R.string.privacy_policy_uri).trim();
      // A non-empty privacy_policy_uri string resource shows this row with a tappable link, and
      // Create then requires the box to be ticked.
      if (privacyPolicyUrl != null && privacyPolicyUrl.length()>0)
      {
        privacyPolicyLayout.setVisibility(View.VISIBLE);

        String privacyPolicy = "<a href=\""+privacyPolicyUrl+"\">"+getResources().getString(R.string.privacy_policy)+"</a>";
        TextView privacyPolicyLabel = (TextView) findViewById(R.id.privacy_policy_label);
        // LinkMovementMethod is what makes the anchor from Html.fromHtml respond to taps.
        privacyPolicyLabel.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyLabel.setText(Html.fromHtml(privacyPolicy));
      }

      Button create_btn = (Button) findViewById(R.id.create);
      AppCore.getInstance().styleButton(NewUserSignup.this,create_btn);
      Button cancel_btn = (Button) findViewById(R.id.cancel);
      AppCore.getInstance().styleButton(NewUserSignup.this,cancel_btn);
      Button picture_btn = (Button) findViewById(R.id.picture);
      AppCore.getInstance().styleButton(NewUserSignup.this,picture_btn);

      // A leading * marks the required labels: username, password, password verify and DID get it,
      // and the other labels do not.
      passwordLabel.setText("*"+getResources().getString(R.string.password));
      passwordVerifyLabel.setText("*"+getResources().getString(R.string.password_verify));
      customDidLabel.setText("*"+getResources().getString(R.string.customdid));
      emailLabel.setText(getResources().getString(R.string.email));
      fullnameLabel.setText(getResources().getString(R.string.full_name));
      firstnameLabel.setText(getResources().getString(R.string.first_name));
      lastnameLabel.setText(getResources().getString(R.string.last_name));
      phoneNumberLabel.setText(getResources().getString(R.string.phone_number));
      addressLabel.setText(getResources().getString(R.string.address));
      pictureLabel.setText(getResources().getString(R.string.picture));
      countryLabel.setText(getResources().getString(R.string.country));
      birthdayLabel.setText(getResources().getString(R.string.birthday));
      genderLabel.setText(getResources().getString(R.string.gender));
      forgotPasswordQuestionLabel.setText(getResources().getString(R.string.forgotpasswordquestion));
      forgotPasswordAnswerLabel.setText(getResources().getString(R.string.forgotpasswordanswer));

      usernameInput = (EditText) findViewById(R.id.username);
      passwordInput = (EditText) findViewById(R.id.password);
      emailInput = (EditText) findViewById(R.id.email);
      fullNameInput = (EditText) findViewById(R.id.full_name);
      firstNameInput = (EditText) findViewById(R.id.first_name);
      lastNameInput = (EditText) findViewById(R.id.last_name);
      phoneInput = (EditText) findViewById(R.id.phone_number);
      addressInput = (EditText) findViewById(R.id.address);
      countryInput = (EditText) findViewById(R.id.country);
      birthdayInput = (EditText) findViewById(R.id.birthday);
      genderInput = (EditText) findViewById(R.id.gender);
      extraInput = (EditText) findViewById(R.id.extra);
      forgotPasswordQuestionInput = (EditText) findViewById(R.id.forgotpasswordquestion);
      forgotPasswordAnswerInput = (EditText) findViewById(R.id.forgotpasswordanswer);

      usernameLabel.setText("*" + getResources().getString(R.string.username));

      // serverType 29 prefills the username from AppCore.getDefaultUsername and hides the password
      // label and input. INVISIBLE keeps their space in the layout, which GONE would not.
      if (AppConfig.serverType == 29)
      {
        usernameInput.setText(AppCore.getInstance().getDefaultUsername());
        passwordLabel.setVisibility(View.INVISIBLE);
        passwordInput.setVisibility(View.INVISIBLE);
      }

      AppCore.getInstance().getSetting("email");
      // Create saves the email before every request, so a saved value refills the field and
      // reopening the screen after a failed attempt keeps the address.
      if (AppCore.getInstance().getSetting("email").length()>0)
        emailInput.setText(AppCore.getInstance().getSetting("email"));

      create_btn.setOnClickListener(new View.OnClickListener()
                                    {
                                      @Override
                                      public void onClick(View v)
                                      {
                                        AppCore.getInstance().log(5, "EVENT, newusersignup onCreate create onclick");
                                        Create();
                                      }
                                    }
      );
      cancel_btn.setOnClickListener(new View.OnClickListener()
                                    {
                                      @Override
                                      public void onClick(View v)
                                      {
                                        // For serverType 56 a live Settings screen is closed as
                                        // well, before this screen finishes.
                                        if (AppConfig.serverType == 56 && Settings.instance != null)
                                          Settings.instance.finish();

                                         NewUserSignup.this.finish();
                                         AppCore.getInstance().log(5, "EVENT, newusersignup onCreate cancel onclick");
                                      }
                                    }
      );
      
       picture_btn.setOnClickListener(new View.OnClickListener()
                                      {
                                        @Override
                                        public void onClick(View v)
                                        {
                                          // Opens the picture prompt; the picture it leads to
                                          // comes back through onActivityResult.
                                          TakePicture();
                                        }
                                      }
      );
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup create", e);
    }
  }

  @Override
  public final void onDestroy()
  {
    try
    {
      super.onDestroy();

      if (instance == NewUserSignup.this)
        instance = null;

      // Hiding the overlay here also covers a destroy that happens while a request is still
      // running.
      if (progressLayout != null)
        progressLayout.setVisibility(View.GONE);
    
      PhoneService.newUserSignupActive = false;
      AppCore.getInstance().logEvent("EVENT, newusersignup destroyed",5);
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup onDestroy", e);
    }
  }
  
  @Override
  public final void onPause()
  {
    try
    {
      super.onPause();
      // The flag is cleared on pause, stop and destroy, and set on create, restart and resume. It
      // is therefore true only between a start or resume and the next pause.
      PhoneService.newUserSignupActive = false;
      AppCore.getInstance().logEvent("EVENT, newusersignup paused",5);
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup onPause", e);
    }
  }  

  @Override
  public final void onRestart()
  {
    try
    {
      super.onRestart();
      PhoneService.newUserSignupActive = true;
      AppCore.getInstance().logEvent("EVENT, newusersignup restarted",5);
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup onRestart", e);
    }
  }  

  @Override
  public final void onResume()
  {
    try
    {
      super.onResume();

      // createdTime is reset on every resume, not only when the activity is first created.
      PhoneService.createdTime = SystemClock.elapsedRealtime();
      PhoneService.newUserSignupActive = true;

      AppCore.getInstance().logEvent("EVENT, newusersignup resumed",5);

      // Shown on every resume while serverType is 53, including a return from the picture or mail
      // apps.
      if (AppConfig.serverType == 53)
        showAccountTypeDialog();
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup onResume", e);
    }
  }  

  @Override
  public final void onStop()
  {
    try
    {
      super.onStop();
      PhoneService.newUserSignupActive = false;
      AppCore.getInstance().logEvent("EVENT, newusersignup stopped",5);
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup onStop", e);
    }
  }  

  @Override
  public final void onUserInteraction()
  {
    try
    {
      // Every touch or key press on this screen refreshes PhoneService.lastIdleTime.
      PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(3, "newusersignup onUserInteraction", e);
    }
  }

  @Override
  public final void onTrimMemory(int level) 
  {
    super.onTrimMemory(level);
   
    // The trim level is passed on, tagged with this screen's name, only when a PhoneService
    // instance exists.
    if (PhoneService.instance!=null)
      PhoneService.instance.onTrimMemoryRestart(level,"newusersignup");
  }
  
  /**
   * Runs one request per thread. Create sets url and action before start and does not touch them
   * again. Each path through run ends by posting one message to resultHandler, carrying either the
   * answer or an ERROR text, under the action that was given.
   */
  public final class SignupRequestThread extends Thread
  {
    public String url = "";
    public String action = "";

    // Sends the signup request (GET, or POST when POSTDATA is given) and posts the answer to resultHandler
    @Override
    public final void run()
    {
      HttpURLConnection urlConnection = null;
      HttpsURLConnection https = null;
      BufferedReader in = null;
      // A progress marker is written before each risky step and included in the exception log, so
      // a logged 32 places a failure at reading the HTTPS answer. Values from 2 to 46 belong to
      // the HTTPS branch, values from 102 to 143 to the plain HTTP branch, and 100 means neither
      // branch had begun.
      int lev=100;
      
      try
      {
        // The HttpsURLConnection branch is chosen when https: appears anywhere in the lowercased
        // URL. Any other URL goes through the plain HttpURLConnection branch further down.
        if ( url.toLowerCase().indexOf("https:") >= 0)
        { 
          lev=2;
          SignupRequestThread.this.setName("CreateUserHttps");
          AppCore.getInstance().log(2, "EVENT, newusersignup HttpRequest (action: " + action + ") secure https: " + url);
          try
          {
            URL requestUrl;
            String postData = AppCore.getUriParam(url, "POSTDATA");
            if (postData != null && postData.length() > 2) // POST
            {
              String u1 = url;
              int n = u1.indexOf("?");
              if (n > 0)
                u1 = u1.substring(0, n);

              AppCore.getInstance().log(2, "EVENT, newusersignup HttpRequest secure POST URI: " + u1);
              requestUrl = new URL(u1);
            }
            else //GET
            {
              AppCore.getInstance().log(2, "EVENT, newusersignup HttpRequest secure GET URI: " + url);
              requestUrl = new URL(url);
            }
            lev=3;
            https = (HttpsURLConnection) requestUrl.openConnection();
            lev=4;
            // The Content-Type header is set only when the template supplies CONTENTTYPE;
            // otherwise the connection's default applies.
            String contypelist = AppCore.getUriParam(url, "CONTENTTYPE");
            if (contypelist != null && contypelist.length() > 0)
              https.setRequestProperty("Content-Type", contypelist);

            if (postData != null && postData.length() > 2) // POST
            {
              https.setRequestMethod("POST");
              https.setDoOutput(true);
              final byte[] postDataBytes = postData.getBytes("UTF-8");
              lev=10;
              OutputStream postOutput = https.getOutputStream();
              lev=11;
              AppCore.getInstance().log(2, "EVENT,newusersignup HttpRequest secure set method POST with data: " + postData);
              DataOutputStream wr = null;
              if (postOutput == null)
              {
                lev=12;
                AppCore.getInstance().log(2, "ERROR,newusersignup HttpRequest secure add POST data OutputStream is NULL");
              }
              else
              {
                lev=14;
                // A failed write is logged but not rethrown, so the request still completes and
                // its answer is reported.
                try
                {
                  wr = new DataOutputStream(postOutput);
                  lev=15;
                  wr.write(postDataBytes);
                }
                catch (Throwable e)
                {
                  AppCore.getInstance().logException(2, "newusersignup HttpRequest secure prepare POST data", e);
                }
              }
              lev=17;
              if (wr != null)
              {
                wr.flush();
                wr.close();
              }
              // The streams are closed before connect and getInputStream, which send the body and
              // then read the answer.
              if (postOutput != null) postOutput.close();
            }
            else //GET  
            {
              lev=21;
              https.setRequestMethod("GET");
              AppCore.getInstance().log(2, "EVENT,newusersignup HttpRequest secure set method GET");
            }
            
            lev=22;
            https.setConnectTimeout(12000); //connection timeout
            lev=23;
            https.setReadTimeout(25000);
            lev=31;
            https.connect();
            lev=32;
            in = new BufferedReader(new InputStreamReader(https.getInputStream()));
            // Lines are counted as they are read, and reading stops after 1,000,000 of them. Empty
            // lines are dropped and every kept line ends with the platform line separator, so
            // "a\n\nb" arrives as "a", a separator, "b", a separator.
            int cur = 0;
            int MAXREAD = 1000000;
            StringBuffer responseText = new StringBuffer("");
            String line;
            String lineSep = System.getProperty ("line.separator");
            lev=34;
            while ((line = in.readLine()) != null && ++cur <= MAXREAD)
            {
              lev=35;
              if (line.length() > 0)
                responseText.append(line + lineSep);
            }
            if (cur > MAXREAD)
            {
              lev=36;
              AppCore.getInstance().log(5, "EVENT, newusersignup HttpRequest secure max read exceeded");
            }

            lev=40;
            in.close();
            // The connection is set to null after disconnecting so the finally block does not
            // disconnect it again.
            https.disconnect();
            https = null;
            lev=41;
           
            synchronized (Settings.lastHttpAnswer) 
            { 
              // The raw answer is also kept in the shared Settings.lastHttpAnswer.
              Settings.lastHttpAnswer = responseText.toString(); 
            }
            AppCore.getInstance().log(4, "EVENT, newusersignup HttpRequest secure answer: " + responseText.toString());

            lev=42;
            Message msg = new Message();
            Bundle resultBundle = new Bundle();
            msg.what = 0;
            resultBundle.putString("action", action);
            resultBundle.putString("result", responseText.toString());
            // Whether SmsCodeVerify follows is decided on this worker thread, from the template as
            // stored when the answer arrives.
            resultBundle.putString("start_smsverify", smsCodeFollows());
            
            lev=45;
            msg.setData(resultBundle);
            lev=46;
            resultHandler.sendMessage(msg);
          }
          catch (Throwable e)
          {
            // The error text contains ERROR, which resultHandler's case-insensitive check for
            // error treats as a failed signup. The overlay is hidden, the text is shown and the
            // form stays open, and this path sets no start_smsverify key.
            AppCore.getInstance().logException(3, "newusersignup HttpRequest secure (" + lev + ") " + url, e);

            try
            {
              Message msg = new Message();
              Bundle errorBundle = new Bundle();
              msg.what = 0;
              errorBundle.putString("result", "ERROR, newuser CreateUserHttps exception");
              errorBundle.putString("action", action);
              msg.setData(errorBundle);
              resultHandler.sendMessage(msg);
            }
            catch (Throwable ex)
            {
            }
          }
          finally
          {
            // Runs after both success and failure. Disconnect and close each sit in their own try,
            // so one failing call does not skip the other.
            try
            {
              if (https!=null) https.disconnect();
            }
            catch (Throwable e)
            {
            }
            https=null;
            try
            {
              if (in!=null) in.close();
            }
            catch (Throwable e)
            {
            }
            in=null;
          }            
        }  
        else
        {            
          SignupRequestThread.this.setName("CreateUserHttp");
          lev=102;
          String postData = AppCore.getUriParam(url, "POSTDATA");
          URL requestUrl;

          if (postData != null && postData.length() > 2) // POST
          {
            String u1 = url;
            // The same ? cut as in the HTTPS branch applies: a POST goes to the part of the URL
            // before the query.
            int n = u1.indexOf("?");
            if (n > 0)
              u1 = u1.substring(0, n);

            AppCore.getInstance().log(2, "EVENT, newusersignup HttpRequest (action: " + action + ") POST URI: " + u1);
            requestUrl = new URL(u1);
          }
          else //GET
          {
            AppCore.getInstance().log(2, "EVENT, newusersignup HttpRequest (action: " + action + ") GET URI: " + url);
            requestUrl = new URL(url);
          }
          lev=103;
          urlConnection = (HttpURLConnection) requestUrl.openConnection();
          lev=104;
          String contypelist = AppCore.getUriParam(url, "CONTENTTYPE");
          if (contypelist != null && contypelist.length() > 0)
          {
            lev=105;
            urlConnection.setRequestProperty("Content-Type", contypelist);
          }
          lev=106;
          urlConnection.setConnectTimeout(12000); //connection timeout
          urlConnection.setReadTimeout(25000);
          lev=107;
          // Caches are turned off for this request, and redirects are followed by the connection
          // itself.
          urlConnection.setDefaultUseCaches(false);
          urlConnection.setUseCaches(false);
          lev=110;
          urlConnection.setAllowUserInteraction(false);
          lev=111;
          urlConnection.setInstanceFollowRedirects(true);

          lev=112;
          // Output is enabled only for POST, matching the choice of request method below.
          urlConnection.setDoOutput(postData != null && postData.length() > 2);
          urlConnection.setDoInput(true);

          lev=113;
          if (postData != null && postData.length() > 2) // POST
          {
            lev=114;
            urlConnection.setRequestMethod("POST");
            final byte[] postDataBytes = postData.getBytes("UTF-8");
            lev=115;
            OutputStream postOutput = urlConnection.getOutputStream();
            lev=116;
            AppCore.getInstance().log(2, "EVENT,newusersignup HttpRequest set method POST with data: " + postData);
            DataOutputStream wr = null;

            if (postOutput == null)
            {
              lev=117;
              AppCore.getInstance().log(2, "ERROR,newusersignup HttpPostRequest add data OutputStream is NULL");
            }
            else
            {
              try
              {
                wr = new DataOutputStream(postOutput);
                wr.write(postDataBytes);
              }
              catch (Throwable e)
              {
                AppCore.getInstance().logException(2, "newusersignup HttpPostRequest prepare data", e);
              }
            }
            lev=122;
            if (wr != null)
            {
              wr.flush();
              wr.close();
            }
            if (postOutput != null) postOutput.close();
          }
          else //GET  
          {
            lev=124;
            urlConnection.setRequestMethod("GET");
            AppCore.getInstance().log(2, "EVENT,newusersignup HttpRequest set method GET");
          }

          lev=125;
          // getResponseCode sends the request and reads the status line, which opens the
          // connection, so the connect call after it adds nothing. For a status of 400 or above
          // getInputStream throws, and the outer catch reports an error.
          urlConnection.getResponseCode();
          lev=126;
          urlConnection.connect();

          lev=131;
          in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          lev=134;              
          int cur = 0;
          int MAXREAD = 1000000;
          StringBuffer responseText = new StringBuffer("");
          String line;
          String lineSep = System.getProperty ("line.separator");

          lev=135;
          while ((line = in.readLine()) != null && ++cur <= MAXREAD )
          {
            if (line.length() > 0)
              responseText.append(line + lineSep);
          }
          if (cur > MAXREAD)
          {
            lev=136;
            AppCore.getInstance().log(5, "EVENT, newusersignup HttpRequest max read exceeded");
          }

          // Each close sits in its own try and sets its field to null, so the finally block finds
          // nothing left to close.
          try
          {
            in.close();
            in = null;
          }
          catch (Throwable e)
          {
          }
          try
          {
            urlConnection.disconnect();
            urlConnection = null;
          }
          catch (Throwable e)
          {
          }

          lev=138;
          synchronized (Settings.lastHttpAnswer) 
          { 
            Settings.lastHttpAnswer = responseText.toString();
            lev=139;
          }

          AppCore.getInstance().log(4, "EVENT, newusersignup HttpRequest answer: " + responseText.toString());

          lev=140;
          Message msg = new Message();
          Bundle resultBundle = new Bundle();
          msg.what = 0;
          resultBundle.putString("action", action);
          resultBundle.putString("result", responseText.toString());
          resultBundle.putString("start_smsverify", smsCodeFollows());
          
          lev=141;

          lev=143;
          msg.setData(resultBundle);
          resultHandler.sendMessage(msg);
        }
      }
      catch (Throwable e)
      {
        // Catches failures in the plain HTTP branch, such as a malformed URL or an error status,
        // and reports an ERROR text the same way the HTTPS branch does.
        AppCore.getInstance().logException(2, "newusersignup CreateUser HTTP request (" + lev + ") " + url, e);

        try
        {
          Message msg = new Message();
          Bundle errorBundle = new Bundle();
          msg.what = 0;
          errorBundle.putString("result", "ERROR, newusersignup CreateUserHttp exception");
          errorBundle.putString("action", action);
          msg.setData(errorBundle);
          resultHandler.sendMessage(msg);
        }
        catch (Throwable ex)
        {
        }
      }
      finally
      {
        try 
        {  
          if (urlConnection!=null)
          {
            urlConnection.disconnect();
            urlConnection=null;
          }
        } 
        catch (Throwable e) 
        {
        }
        
        try 
        {  
          if (in!=null)
          {
            in.close();
            in=null;
          }
        } 
        catch (Throwable e) 
        {
        }
      }    
    }
  }  

    /**
     * Static, so it outlives any one activity and reaches the screen only through instance. It is
     * created with the no-argument Handler constructor, which binds it to the looper of the thread
     * that initializes this class, so messages from SignupRequestThread are handled there rather
     * than on the worker thread.
     */
    public static Handler resultHandler = new Handler()
    {
      @Override
      public final void handleMessage(Message msg)
      {
        String result = "";
        String status = "";
        String start_smsverify = "";
        String action = null;
        String username = "";
        // This local password hides the static field, which is why the fallback below names
        // NewUserSignup.password explicitly. The local username differs from userName in case, so
        // it needs no prefix.
        String password = "";
        String userid = "";

        try
        {
          Bundle b = msg.getData();

          // The overlay is hidden before any check, so it also disappears for a missing bundle and
          // for a failed signup.
          if (NewUserSignup.instance!=null && NewUserSignup.instance.progressLayout!=null)
            NewUserSignup.instance.progressLayout.setVisibility(View.GONE);
          
          if (b == null)
          {
            AppCore.getInstance().log(3, "ERROR, newusersignup threadHandler Bundle is NULL");
            return;
          }

          // The action is read before the checks, but it is used only at the end, to decide
          // whether to finish.
          action = b.getString("action");

          // The answer text is read from the key result; a missing key gives "", which fails the
          // check below. Quotes are stripped first, so a JSON-style "message":"Done"
          // reads as message:Done for the lookups that follow.
          result = b.getString("result");
          if (result == null) result = "";
          result = result.replace("\"","");

          String lowerCase = result.toLowerCase();
          String uri = getSignupUri();
          String ERRORSTRING = AppCore.getUriParam(uri,"ERRORSTRING");
          if (ERRORSTRING == null) ERRORSTRING = "";
          ERRORSTRING = ERRORSTRING.toLowerCase();
          // The status shown to the user is the value after message:, or failing that the value
          // after msg:, or failing both the whole answer.
          status = AppCore.extractValue(result,"message:");
          if (status == null || status.length() < 1)
            status = AppCore.extractValue(result,"msg:");
          if (status == null || status.trim().length() < 1)
            status = result;

          // A signup fails when the answer is empty, contains error in any case, or contains the
          // template's ERRORSTRING, compared in lower case. With ERRORSTRING=taken, the answer
          // "Username Taken" fails.
          if ((result.length() < 1) || lowerCase.indexOf("error") >= 0 || (ERRORSTRING.length() > 0 && lowerCase.indexOf(ERRORSTRING) >= 0))
          {
            AppCore.getInstance().log(2, "ERROR, New user creation failed: " + result);
            AppCore.getInstance().log(1, "ERROR,"+status);

            instance.showToast(status);
            return;
          }

          String SUCCESSSTRING = AppCore.getUriParam(uri,"SUCCESSSTRING");
          if (SUCCESSSTRING == null) SUCCESSSTRING = "";
          SUCCESSSTRING = SUCCESSSTRING.toLowerCase();
          // A SUCCESSSTRING, when given, must appear in the answer, ignoring case. Without one,
          // any answer that passed the error check counts as success. Both marker strings are
          // compared after quotes were removed, so a marker that contains a double quote can never
          // match.
          if (SUCCESSSTRING.length() > 0 && (lowerCase.indexOf(SUCCESSSTRING) < 0))
          {
            AppCore.getInstance().log(1, "ERROR,"+status);
            AppCore.getInstance().log(2, "ERROR, New user creation failed, does not contain SUCCESSSTRING" + result);
            instance.showToast(status);
            return;
          }
          else if (SUCCESSSTRING.length() > 0 && (lowerCase.indexOf(SUCCESSSTRING) >= 0))
          {
            AppCore.getInstance().log(1,"EVENT,"+status);
            AppCore.getInstance().log(2,"EVENT, New user creation SUCCEDED" + result);
          }

          // The key is absent from error messages, but those never reach this point because they
          // contain error.
          start_smsverify = b.getString("start_smsverify");
          
          // A user id after user_id:, or failing that after userid:, is saved at once. A
          // USERID_BEGIN/USERID_END pair below can overwrite the saved setting, but SmsCodeVerify
          // still receives this first value.
          userid = AppCore.extractValue(result,"user_id:");
          if (userid == null || userid.length()<1)
          {
            userid = AppCore.extractValue(result,"userid:");
          }
          if (userid != null && userid.length()>0)
            AppCore.getInstance().saveSetting("userid",userid);

          String USERID_BEGIN = AppCore.getUriParam(uri,"USERID_BEGIN");
          String USERID_END = AppCore.getUriParam(uri,"USERID_END");
          String USERNAME_BEGIN = AppCore.getUriParam(uri,"USERNAME_BEGIN");
          String USERNAME_END = AppCore.getUriParam(uri,"USERNAME_END");
          String PASSWORD_BEGIN = AppCore.getUriParam(uri,"PASSWORD_BEGIN");
          String PASSWORD_END = AppCore.getUriParam(uri,"PASSWORD_END");
          String CALLERID_BEGIN = AppCore.getUriParam(uri,"CALLERID_BEGIN");
          String CALLERID_END = AppCore.getUriParam(uri,"CALLERID_END");
          String NAME_BEGIN = AppCore.getUriParam(uri,"NAME_BEGIN");
          String NAME_END = AppCore.getUriParam(uri,"NAME_END");
          String EMAIL_BEGIN = AppCore.getUriParam(uri,"EMAIL_BEGIN");
          String EMAIL_END = AppCore.getUriParam(uri,"EMAIL_END");
          
          String tmp;
          if (EMAIL_BEGIN.length()>0 && EMAIL_END.length()>0 && result.indexOf(EMAIL_BEGIN)>=0 && result.indexOf(EMAIL_END)>0)
          {
            tmp = result.substring(result.indexOf(EMAIL_BEGIN) + EMAIL_BEGIN.length(), result.indexOf(EMAIL_END));
            AppCore.getInstance().saveSetting("email",tmp);
            AppCore.getInstance().log(2,"EVENT,newusersignup VerifyThreadHandler NEW email saved: "+tmp);
          }
          if (NAME_BEGIN.length()>0 && NAME_END.length()>0 && result.indexOf(NAME_BEGIN)>=0 && result.indexOf(NAME_END)>0)
          {
            tmp = result.substring(result.indexOf(NAME_BEGIN) + NAME_BEGIN.length(), result.indexOf(NAME_END));
            AppCore.getInstance().saveSetting("name",tmp);
            AppCore.getInstance().log(2,"EVENT,newusersignup VerifyThreadHandler NEW name saved: "+tmp);
          }
          if (CALLERID_BEGIN.length()>0 && CALLERID_END.length()>0 && result.indexOf(CALLERID_BEGIN)>=0 && result.indexOf(CALLERID_END)>0)
          {
            tmp = result.substring(result.indexOf(CALLERID_BEGIN) + CALLERID_BEGIN.length(), result.indexOf(CALLERID_END));
            // The caller id is saved under the setting username, which is separate from the
            // sipusername setting that holds the login.
            AppCore.getInstance().saveSetting("username",tmp);
            AppCore.getInstance().log(2,"EVENT,newusersignup VerifyThreadHandler NEW callerid saved: "+tmp);
          }

          if (USERID_BEGIN.length()>0 && USERID_END.length()>0 && result.indexOf(USERID_BEGIN)>=0 && result.indexOf(USERID_END)>0)
          {
            tmp = result.substring(result.indexOf(USERID_BEGIN) + USERID_BEGIN.length(), result.indexOf(USERID_END));
            AppCore.getInstance().saveSetting("userid",tmp);
            AppCore.getInstance().log(2,"EVENT,newusersignup VerifyThreadHandler NEW userid saved: "+tmp);
          }

          // Username and password found between markers take priority over the key lookups that
          // follow.
          if (USERNAME_BEGIN.length()>0 && USERNAME_END.length()>0 && result.indexOf(USERNAME_BEGIN)>=0 && result.indexOf(USERNAME_END)>0)
            username = result.substring(result.indexOf(USERNAME_BEGIN) + USERNAME_BEGIN.length(), result.indexOf(USERNAME_END));

          if (PASSWORD_BEGIN.length()>0 && PASSWORD_END.length()>0 && result.indexOf(PASSWORD_BEGIN)>=0 && result.indexOf(PASSWORD_END)>0)
            password = result.substring(result.indexOf(PASSWORD_BEGIN) + PASSWORD_BEGIN.length(), result.indexOf(PASSWORD_END));

          if (username==null || username.length()<1)
          {
            // Otherwise the first non-empty value after sip_username, then sipusername, then
            // username is used; the password keys are tried the same way below.
            username = AppCore.extractValue(result, "sip_username");
            if (username==null || username.length()<1)
              username = AppCore.extractValue(result, "sipusername");
            if (username==null || username.length()<1)
              username = AppCore.extractValue(result, "username");
            if (username == null)
              username = "";
          }
          if (password==null || password.length()<1)
          {
            password = AppCore.extractValue(result, "sip_password");
            if (password==null || password.length()<1) 
              password = AppCore.extractValue(result, "sippassword");
            if (password==null || password.length()<1) 
              password = AppCore.extractValue(result, "password");
            if (password == null)
              password = "";
          }

          // When the answer carried no credentials, the typed values are used both for what is
          // stored and for what SmsCodeVerify receives.
          if (username.length()<1)
            username = userName;
          if (password.length()<1)
            password = NewUserSignup.password;

          // When an SMS code follows, nothing is saved here. The credentials go to SmsCodeVerify
          // instead, together with the full answer and the user id.
          if (start_smsverify==null || !start_smsverify.equals("true"))
          {
            AppCore.getInstance().saveSetting("sipusername", username);
            AppCore.getInstance().log(2, "EVENT,newusersignup VerifyThreadHandler NEW username saved: "+username);
          }

          if (start_smsverify==null || !start_smsverify.equals("true"))
          {
            AppCore.getInstance().saveSetting("password", password);
            AppCore.getInstance().log(2, "EVENT,newusersignup VerifyThreadHandler NEW password saved");
          }

          if (start_smsverify!=null && start_smsverify.equals("true"))
          {
            Intent act = new Intent(NewUserSignup.instance, SmsCodeVerify.class);
            act.putExtra("username",username);
            act.putExtra("password",password);
            act.putExtra("smsverify_answer",result);
            act.putExtra("smsverify_userid",userid);
            NewUserSignup.instance.startActivity(act);
          }
          else if (status.length()>0 && instance!=null)
          {
            AppCore.getInstance().log(2,"EVENT, newusersignup threadHandler display status message: "+status);
            instance.showToast(status);
          }

          // Create always passes finishactivity, so every answer that reaches this point closes
          // the form, including after SmsCodeVerify has been started.
          if (action != null && action.equals("finishactivity"))
            NewUserSignup.instance.finish();
        }
        catch (Throwable e)
        {
          AppCore.getInstance().logException(2, "newusersignup threadHandler", e);
        }
      }
    };      
  
  /**
   * setCancelable(false) means the prompt closes only through its button, which hands control to
   * ImageCaptureClickListener along with this activity.
   */
  public final void TakePicture()
  {
    try
    {
      AlertDialog.Builder alt_bld = new AlertDialog.Builder(NewUserSignup.this);

      alt_bld.setMessage(this.getResources().getString(R.string.picture_msg)
                  ).setCancelable(false
                  ).setPositiveButton(this.getResources().getString(R.string.btn_ok),
                          new ImageCaptureClickListener(NewUserSignup.this));
      AlertDialog alert = alt_bld.create();

      alert.setTitle(this.getResources().getString(R.string.picture));
      alert.setIcon(R.drawable.dropdown);
      alert.show();        
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup TakePicture", e);
    }    
  }  
  
  /**
   * Dispatches on the action name, and each branch parses a different kind of answer. An action
   * other than the four handled here does nothing, and a null action throws and is logged by the
   * catch.
   */
  @SuppressWarnings("unchecked")
  public final void handleHttpResponse(String responseText, String action)
  {
    try
    {
      if (action.equals("get_new_user_countrylist"))
      {
        // The text HttpRequest exception marks a failed request; both list branches test for it
        // before parsing anything.
        if (responseText.indexOf("HttpRequest exception")>=0)
        {
          showToast("Can't load country list.");
          return;
        }
        
        // Only serverType 50 parses the country list; for any other server type the answer is
        // ignored.
        if (AppConfig.serverType == 50)
        {
          JSONObject jData = new JSONObject(responseText);
          JSONArray jObjArray = jData.getJSONArray("data");
      
          // getString throws when the error key is absent, so the answer must carry error even
          // when it is empty. An empty value lets parsing go on.
          String errorMsg = jData.getString("error");
          if (errorMsg != null && errorMsg.length() >  0 ) 
          {
            AppCore.getInstance().log(3, "ERROR, newusersignup get countrylist httpresponsehandler rec error: " + errorMsg);
            showToast(errorMsg);
            return;
          }
          if (jObjArray == null || jObjArray.length() < 1 )
          {
            AppCore.getInstance().log(3, "ERROR, newusersignup get countrylist httpresponsehandler data is NULL");
            showToast("Can't load country list.");
            return;
          }
          
          countryNames = new ArrayList();
          countryCodes = new ArrayList();

          // An empty first entry in both lists keeps them aligned and gives a blank choice at
          // index 0, so the server's first country lands at index 1.
          countryNames.add("");
          countryCodes.add("");

          for (int i=0; i < jObjArray.length(); i++)
          {
            JSONObject fieldObj = jObjArray.getJSONObject(i);
            // Entries lacking n or c are skipped, so they cannot break the pairing of names and
            // codes.
            if (fieldObj == null || fieldObj.length() < 1 || !fieldObj.has("n") || !fieldObj.has("c"))
              continue;

            String name = fieldObj.getString("n");
            String code = fieldObj.getString("c");
            if (name == null) name = "";
            countryNames.add(name);
            countryCodes.add(code);
          }
        }
      }
      else if (action.equals("get_new_user_form_fields"))
      {
        // formFields is replaced before any check, so every early return below leaves it empty
        // rather than holding the previous form.
        formFields = new ArrayList();
            
        if (responseText.indexOf("HttpRequest exception")>=0)
        {
          showToast("Can't load fileds. Please try again later.");
          return;
        }

        if (AppConfig.serverType == 50)
        {
          JSONObject jData = new JSONObject(responseText);
          JSONObject jObj = jData.getJSONObject("data");

          String errorMsg = jData.getString("error");
          if (errorMsg != null && errorMsg.length() >  0 ) 
          {
            AppCore.getInstance().log(3, "ERROR, newusersignup httpresponsehandler rec error: " + errorMsg);
            showToast(errorMsg);
            return;
          }

          if (jObj == null)
          {
            AppCore.getInstance().log(3, "ERROR, newusersignup httpresponsehandler data is NULL");
            showToast("Can't load form.");
            return;
          }
        
          // An empty or missing fields array returns silently, without a toast.
          JSONArray jObjArray = jObj.getJSONArray("fields");
          if (jObjArray == null || jObjArray.length() < 1 )
            return;
          
          String name,displayName,type,defvalue,mandatory,validation;

          for (int i=0; i < jObjArray.length(); i++)
          {
            JSONObject fieldObj = jObjArray.getJSONObject(i);
                
            // Entries missing any of the six keys are skipped without a message.
            if (fieldObj == null || fieldObj.length() < 1 || !fieldObj.has("name") || !fieldObj.has("displayName") || !fieldObj.has("type") || !fieldObj.has("value") || !fieldObj.has("mandatory") ||  !fieldObj.has("validation"))
              continue;

            name = fieldObj.getString("name");
            displayName = fieldObj.getString("displayName");
            type = fieldObj.getString("type");
            defvalue = fieldObj.getString("value");
            mandatory = fieldObj.getString("mandatory");
            validation = fieldObj.getString("validation");
            AppCore.getInstance().log(2, "name: "+name);
            AppCore.getInstance().log(2, "displayName: "+displayName);
            AppCore.getInstance().log(2, "type: "+type);
            AppCore.getInstance().log(2, "defvalue: "+defvalue);
            AppCore.getInstance().log(2, "mandatory: "+mandatory);
            AppCore.getInstance().log(2, "validation: "+validation);
            AppCore.getInstance().log(2, "----------------------------------");

            if (name == null)
              name = "";
            if (displayName == null)
              displayName = "";
            if (type == null)
              type = "";
            if (defvalue == null)
              defvalue = "";
            if (mandatory == null)
              mandatory = "";
            if (validation == null)
              validation = "";

            // Explicit indexes fix each value's slot, so a field's display name is always at index
            // 1 and its validation rule at index 5.
            ArrayList newfield = new ArrayList();
            newfield.add(0, name);
            newfield.add(1, displayName);
            newfield.add(2, type);
            newfield.add(3, defvalue);
            newfield.add(4, mandatory);
            newfield.add(5, validation);
            formFields.add(newfield);
          }
        }
      }
      else if (action.equals("newuserdid"))
      {
        // The DID label is shown before the answer is checked, so it stays visible even when the
        // request failed.
        customDidLabelLayout.setVisibility(View.VISIBLE);

        String responseLC = responseText.toLowerCase();
        // An answer is accepted only if it contains OK and phonenumber and no error in any case;
        // anything else is shown as it is in a toast.
        if (responseText.length() < 1 || responseLC.indexOf("error")>=0 || responseText.indexOf("OK")<0 || responseText.indexOf("phonenumber")<0)
        {
          AppCore.getInstance().log(1,"ERROR,newusersignup HttpResponseHandler: "+responseText);
          showToast(responseText);
          return;
        }
        
        // Everything up to and including phonenumber is dropped. "OK phonenumber is 5551234"
        // leaves " is 5551234", and once is is removed and the rest trimmed, "5551234" goes into
        // the text field.
        int n = responseText.indexOf("phonenumber");
        if (n>0)
          responseText = responseText.substring(n+"phonenumber".length());

        ArrayList dids;
        
        // Every is is removed wherever it occurs, before deciding between one number and several.
        responseText = responseText.replace("is","").trim();

        if (responseText.indexOf(",")<0) //single DID received
        {
          customDidInput.setVisibility(View.VISIBLE);
          customDidInput.setText(responseText.trim());
        }
        else
        {
          customDidSpinner.setVisibility(View.VISIBLE);
          // Several numbers are split on commas, so "123, 456" gives "123" and " 456"; the adapter
          // shows each item's text unchanged.
          dids = new ArrayList(Arrays.asList(responseText.split(",")));
          if (dids.size() > 0)
          {
            for (int i=0; i<dids.size(); i++)
            {
              // After a removal, i-- makes the loop revisit the index that now holds the next
              // element, so runs of blanks are all dropped: "1,,2" gives two entries.
              if (((String)dids.get(i))==null || ((String)dids.get(i)).trim().length()<1)
              {
                dids.remove(i);
                i--;
              }
            }
            final ArrayAdapter dataAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,dids);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            customDidSpinner.setAdapter(dataAdapter);
          }
          else
          {
            AppCore.getInstance().log(2, "ERROR, Cannot create DID number list");
            showToast("ERROR, Cannot create DID number list");
          }
        }
      }
      else
      {
        if (action.equals("newuser_dynamic"))
        {
          // A non-empty error stops here and keeps the screen open. Otherwise the screen is closed
          // at the end, even if parsing the data failed.
          String error = AppCore.getInstance().extractJsonValue(responseText, "error");
          if (error.length()>0)
          {
            showToast(error);
            return;
          }

          try
          {
            JSONObject outerObj = new JSONObject(responseText);
            JSONObject jObj = outerObj.getJSONObject("data");
            
            // Login and Password from the data object become the stored sipusername and password.
            // Settings.autoLogin is set only when both are non-empty.
            String username = jObj.getString ("Login");
            String password = jObj.getString ("Password");              
            if (username == null)
              username = "";
            if (password == null)
              password = "";
            AppCore.getInstance().saveSetting("sipusername", username);
            AppCore.getInstance().saveSetting("password", password);              
            if (username.length() > 0 && password.length() > 0)
              Settings.autoLogin=true;              
          }
          catch (Throwable e)
          {
            AppCore.getInstance().logException(2, "newusersignup HttpResponseHandler newuser_dynamic parse response", e);
          }
          
          // finish runs after the inner catch, so a parse failure still closes the screen once the
          // error has been logged.
          finish();
        }
      }
    }
    catch (Throwable e)
    {
      AppCore.getInstance().logException(2, "newusersignup HttpResponseHandler", e);
    }  
  }   
  
}
