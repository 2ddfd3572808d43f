/*
 * Tests the teacher's message composer: pictures picked through the gallery screens, one previewed
 * and deleted, a class chosen, and the message sent, with the result read from the stub server's
 * "messages" table. Pictures are real 8×8 PNG files in a JUnit TemporaryFolder. putPictures also
 * registers a fake "media" content provider whose query answers one row per path. Child screens
 * are driven one at a time, and their results are handed back with Host.returnResult from the
 * innermost screen outward. A second test checks that a picture grid scrolled to its end has
 * cleared the image of the first cell it showed.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.model.FileTraversal;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The media store the gallery picker queries: small pictures in one folder. */
    private void putPictures(final String... paths) throws Exception {
        for (String path : paths) {
            // The files must exist and decode as images, because the picker and viewer load them.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(path));
        }
        // The provider is registered under the "media" authority. Its query ignores the URI,
        // selection and order and puts each path in a single column. MatrixCursor.addRow needs one
        // value per column, so only a one-column projection can be answered.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (String path : paths) {
                    cursor.addRow(new Object[] { path });
                }
                return cursor;
            }

            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    @Test
    public void teacherSendsTextAndPicturesToAChosenClassAndNoClassIsRefused() throws Exception {
        Host.startServer();
        // Logs in 13800000002, the teacher account, whose classes the stub server holds.
        Host.logIn("13800000002");
        String dir = folder.newFolder("Camera").getPath();
        putPictures(dir + "/a.png", dir + "/b.png");
        final SendMessageActivity send = Host.start(SendMessageActivity.class, new Intent());
        EditText text = (EditText) send.findViewById(R.id.et_sending_msg);
        text.setText("明天交作业");
        text.requestFocus();
        shadowOf(send).setCurrentFocus(text);  // Robolectric keeps the focus apart from the views

        // the gallery: its folder, then both pictures of it
        Host.click(send, R.id.iv_add_pic);
        Host.click(send, R.id.btn_gallery_get);
        SendMsgImgFileListActivity folders = Host.startNext(SendMsgImgFileListActivity.class);
        ((ListView) folders.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        SendMsgImgsActivity imgs = Host.startNext(SendMsgImgsActivity.class);
        GridView grid = (GridView) imgs.findViewById(R.id.gridView1);
        // Clicking each cell's view toggles its pick; button2 then confirms both pictures.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        Host.click(imgs, R.id.button2);
        // Results go back inner first: the picture screen to the folder list, then the folder list
        // to the composer.
        Host.returnResult(folders, imgs);
        Host.returnResult(send, folders);

        // look at the first one and drop it
        ((GridView) send.findViewById(R.id.gv_picked_pic)).performItemClick(null, 0, 0);
        final PicViewActivity view = Host.startNext(PicViewActivity.class);
        // The delete button is used only after the preview has loaded its image.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) view.findViewById(R.id.iv_pic_view)).getDrawable() != null;
            }
        });
        Host.click(view, R.id.btn_delete);
        Host.returnResult(send, view);
        assertEquals(2, ((GridView) send.findViewById(R.id.gv_picked_pic)).getAdapter().getCount());  // one and the add cell

        // classes: sending with none checked is refused, then class 1 gets it
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Host.field(send, "mClassList") != null;
            }
        });
        Host.click(send, R.id.ll_chose_student);
        Host.click(send, R.id.rb_chose_class);
        final GridView classes = (GridView) send.findViewById(R.id.gv_class_list);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The teacher has one class in the stub data, so one cell is awaited.
                return classes.getChildCount() == 1;
            }
        });
        // The count before sending is the index the new message will take, which is read back at
        // the end.
        int sent = ReplacementServer.table("messages").length();
        Host.click(send, R.id.btn_message_center);
        // With no class checked, sending shows the refusal and the composer stays open.
        assertTrue(Host.latestDialogTexts().contains("你还没有选择任何班级"));
        assertFalse(send.isFinishing());
        Host.click(classes.getChildAt(0));
        Host.click(send, R.id.btn_message_center);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return send.isFinishing();
            }
        });
        // The stored message keeps the text, one image (the other was deleted), and class "1" as
        // its target.
        JSONObject message = ReplacementServer.table("messages").getJSONObject(sent);
        assertEquals("[\"明天交作业\"]", message.getJSONArray("texts").toString());
        assertEquals(1, message.getJSONArray("images").length());
        assertEquals("[\"1\"]", message.getJSONArray("to").toString());
    }

    @Test
    public void aFolderScrolledToItsEndHoldsNoPictureOffScreen() throws Exception {
        String dir = folder.newFolder("Camera").getPath();
        // Sixty paths are more than the grid shows at once; they are passed directly as the "data"
        // extra, skipping the folder list.
        FileTraversal pictures = new FileTraversal();
        for (int i = 0; i < 60; i++) {
            pictures.filecontent.add(dir + "/" + i + ".png");
        }
        putPictures(pictures.filecontent.toArray(new String[0]));
        SendMsgImgsActivity imgs = Host.start(SendMsgImgsActivity.class, new Intent().putExtra("data", pictures));
        final GridView grid = (GridView) imgs.findViewById(R.id.gridView1);
        // Idling lets the grid lay out, so getChildAt(0) has a cell.
        Host.idleFor(0);
        final ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_pic_content);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return first.getDrawable() != null;
            }
        });
        // Index 59, the last picture, scrolls the grid to its end, and the last child is then that
        // end's cell.
        grid.setSelection(pictures.filecontent.size() - 1);
        Host.idleFor(0);
        final ImageView last = (ImageView) grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_pic_content);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return last.getDrawable() != null;
            }
        });
        // The cell seen first must hold no drawable once it is off screen.
        assertNull(first.getDrawable());
    }
}
