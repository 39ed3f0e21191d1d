/*
 * Hosts the React Native app and, each time the activity is created, checks the installed
 * package's signing certificate against a fixed list of accepted signatures. The first signature
 * the package manager reports is turned into a hex string and matched exactly against that list.
 * If it matches none of them, an error dialog is shown whose Ok button finishes the activity. If
 * the package lookup fails, the check counts as passed and no dialog appears.
 */
package com.priledor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

import java.util.Arrays;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Must equal the component name registered on the JavaScript side; React Native uses it to
    // pick which root component to render.
    return "prileDor";
  }

  @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Runs after the superclass setup, so the activity and React Native startup are already
      // under way when the dialog may be shown.
      securityChecks();
     }
    
     private void securityChecks(){
      // Only warns the user; the app keeps running behind the dialog until Ok is tapped.
      if(applicationTampered(this)){
        alertView("We have detected security issues, some installed application on your phone may be able to intercept sensitive data.", this);
      }
    }

    // Compares the app's signing certificate against the known valid ones
    private boolean applicationTampered(Context context) {
      // Two accepted signatures as lowercase hex strings, the form toCharsString produces;
      // contains compares whole strings exactly, so every character and the case must agree.
      String[] validApplicationSignature = { "3082036130820249a00302010202043d63e4cb300d06092a864886f70d01010b05003061310b30090603550406130242593110300e0603550408130742617661726961310f300d060355040713064d756e696368310c300a060355040a13034e474d310c300a060355040b13034e474d311330110603550403130a54696d205275686f6666301e170d3134303531393038323734335a170d3431313030343038323734335a3061310b30090603550406130242593110300e0603550408130742617661726961310f300d060355040713064d756e696368310c300a060355040a13034e474d310c300a060355040b13034e474d311330110603550403130a54696d205275686f666630820122300d06092a864886f70d01010105000382010f003082010a0282010100b0dbda09ea1ea23b0600e97bbd60ca41bbb781c539899c012346acc181a11040ee65e58d862ae175745a2e4fdc6dee5020a8a66c7aa6ce7894d9f8a4b4d856464e0310ff076d5b3d137988f7e1c3d67c0233f88ecaf3dce0a8b58bfb57dade825d2d9756b28516e514090631deb733467cc4737d17a045c8d21ff44db4227cf58e600293bec11c214070256062ce0b68f9594b0cfd7ccaec90b863c9ed9c3cd4d24d2e8509f11373bd608fb1a65e12aca49da8335aa711edb787569dc8fb32ca8231cf782fecbc532af7c36729f9903f1a91586892aa6a1ca9882f2da33b37bad6c3308ea57b7c1e86c14d8c3f10f8958ba214256fcf2c57dcfbb1a0770da6ab0203010001a321301f301d0603551d0e04160414eed269cbfa2eb099e7c9508015df1aa44349ede6300d06092a864886f70d01010b050003820101002be3d5c3093a3586bfb57135bf1ebdcec99ac8e6393a3e763bd27cd8cbf2982e6390f5f626c9261c975b7251e3fb2cb6774e9c3ae8d1d10019588de7b8bf6ded82a87d8deb00ac4f1d1d83a4490e737575c172740fefedbf64ca10ada3cd604f442b84aa2320e923d291b454a01d94181fc9233a03d27cdb56992da95160753c7a072b4e8772ceab8351b9e6c1e0181bb00f5452d22e5fae22d04f32c6fd03c8ecb4315a0acf5379051ac50ce0b57ac28029bed6d54009483e3de03db0c9239f8d261b31d5a56e2377ce651a49e2baa8603d1c70ae6aa795cc0c2ccac0a66960046a39ba81fabe2790c1096a942ea366f2c8a2b75c76adaf59932ca3fde7e499",
        "308202e2308201ca020101300d06092a864886f70d010105050030373116301406035504030c0d416e64726f69642044656275673110300e060355040a0c07416e64726f6964310b3009060355040613025553301e170d3138303432333133323531325a170d3438303431353133323531325a30373116301406035504030c0d416e64726f69642044656275673110300e060355040a0c07416e64726f6964310b300906035504061302555330820122300d06092a864886f70d01010105000382010f003082010a0282010100cbfe481b4597e33f39f92f776653e3ece72db2369687bb7ea9a06d141b165d5488fef63114f71b720e4576afccad711364f29b0ea9ef5a193285fc9794e73e2f6d252f7579059c814db1bd117975f0a9747988849298216c3d2fca8b6a7cbac66b289481ce29bad0e2b414293615e77407e060c6ee3969d7743aeb9328c94b1dc2897e52ec93c4365e534339928c6d850c63e34d47338f9ee399dde2d0b8a02252f74097c62557a62c38e35312d13986838c3a2488a71a79671355232d7ca531d514d3672fa8e34efe9eede348f8743216bbda9d8aa686583e2dc1703045ffd95c5fd5a7d58f38a284d176cc3cbdeae98275d8e70331ba79653a34a518d598dd0203010001300d06092a864886f70d010105050003820101009c933b13411edc9c3417bf458a026ba31771a3da02b4e16310b1d527f2c2084b4b98891de8fa5362b6f348528933c9200c66d8be11e6f69a034a9b2e124fe7e8eb639b9bf08b86f69489322a38d763fa85a1dc650dedb5c77471b2812ed56242721da08e1f55734edc591b182a5066445b054b33a31014d2a7d1b5497c8a2ac86b9e61e18cdf5ed6eecd8fad5d5d796fdc4fc639a18db9bfb021c74144a5be46807d1273a78151e9245d8860af1a64f1f422414cb3b022a7cf940e0c34bc47f2cb8f96243eaf2b1d64a7c6560fc0eed27b3966c68a62ba614fea17eb8f44c08ce52ffee18e3f854f723b3231bfbc651e4119d78710c533229d2650635c7e1a63"};
      try {
        // Only the first entry of signatures is checked; a package signed with several
        // certificates is judged by that one alone.
        Signature signature = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
        String stringSignature = signature.toCharsString();
        // A match means the signature is accepted, so the method returns the negation: true means
        // tampered and triggers the dialog.
        boolean signatureMatched =  Arrays.asList(validApplicationSignature).contains(stringSignature); 
        return !signatureMatched;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        return false;
      }
    }

    /**
     * Builds and shows an error dialog with a single Ok button; the context passed in is the
     * activity the dialog attaches to.
     */
    private void alertView( String message, Context context ) {
      new AlertDialog.Builder(context)
          .setTitle( "Error" )
          .setMessage( message )
          .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialoginterface, int i ) {
              // finish() here belongs to the enclosing MainActivity, not the dialog, so tapping Ok
              // closes the whole activity.
              finish();
            }
          })
          .show();
    }
}
