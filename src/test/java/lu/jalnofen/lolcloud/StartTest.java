package lu.jalnofen.lolcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launcherWithNoAccountAsksForOneAndTheDrawerOffersANewAccount() throws Exception {
        MainActivity main = launch();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        ListView drawer = (ListView) main.findViewById(R.id.listNavigation);
        assertEquals(1, drawer.getCount());
        assertEquals("New account", drawer.getItemAtPosition(0));
        assertEquals(true, new java.io.File(android.os.Environment.getExternalStorageDirectory(), "LOLCloudDownloads").isDirectory());
    }
}
