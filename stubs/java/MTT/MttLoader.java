// Stand-in for the browser app's loader SDK (not available): hands a URL to an installed browser
// app (the two browser packages BrowserLauncher and CallBrowserActivity name) with an ACTION_VIEW
// intent carrying the extras. Returns 0 when an installed browser took the URL, 1 when none of them
// is installed, 2 when starting it failed.
package MTT;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class MttLoader
{
    private static final String[] BROWSER_PACKAGES = { "com.tencent.mtt", "com.tencent.qbx" };

    public static int loadUrl(Context context, String url, HashMap<String, String> extras)
    {
        int result = 1;
        for (String browser : BROWSER_PACKAGES)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(browser);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null)
                for (Map.Entry<String, String> extra : extras.entrySet())
                    intent.putExtra(extra.getKey(), extra.getValue());
            if (intent.resolveActivity(context.getPackageManager()) == null)
                continue;
            try
            {
                context.startActivity(intent);
                return 0;
            }
            catch (ActivityNotFoundException e)
            {
                result = 2;
            }
        }
        return result;
    }
}
