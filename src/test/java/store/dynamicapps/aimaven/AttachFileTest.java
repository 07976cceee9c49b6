/*
 * Drives the file-attach screen under Robolectric and checks how it judges picked files and links.
 * Each test opens the screen through the type selector or directly with a "tool" extra. It answers
 * the document-picker request with a file from PickedFiles, then checks the type and size
 * verdicts, the accept button and the result intent. Every check after pick sees the state that
 * the picker answer produced. The link test signs in through TestBackend first, because the
 * backend, not the screen, judges the web address.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AttachFileTest {

    /**
     * Builds the screen with only the "tool" extra and runs setup, so the activity is created,
     * started and resumed before the test touches its views.
     */
    static AttachFileActivity openTool(int tool) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachFileActivity.class).putExtra("tool", tool);
        return Robolectric.buildActivity(AttachFileActivity.class, intent).setup().get();
    }

    /** Presses Attach and answers the document picker with uri, as the host does. */
    static String[] pick(AttachFileActivity attach, Uri uri) {
        attach.attachButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(attach).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Answers through the picker's own request intent, so the screen's result handler treats
        // it as the reply to that request.
        shadowOf(attach).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling runs the work the result handler posts to the main thread before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
        // The picker's MIME filter is returned so callers can check which types the tool asked
        // for.
        return picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
    }

    @Test
    public void pickedPdfIsCheckedAndReturnedThroughTheSelector() throws Exception {
        AttachFileTypeSelectorActivity selector = Robolectric.buildActivity(AttachFileTypeSelectorActivity.class).setup().get();
        selector.findViewById(R.id.textAnalysisButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(selector).getNextStartedActivityForResult();
        AttachFileActivity attach = Robolectric.buildActivity(AttachFileActivity.class, request.intent).setup().get();
        // The selector's text-analysis button must send the tool number that the screen titles
        // "Text analysis"; the result below shows that number is 11.
        assertEquals("Text analysis", attach.toolbar.getTitle().toString());

        // 1_572_864 bytes is 1.5 × 1_048_576, so the size is reported as 1.50 MB; building the
        // expected text with String.format uses the same default-locale decimal mark as the
        // screen.
        Uri pdf = PickedFiles.add("report.pdf", 1_572_864, new byte[] {'%', 'P', 'D', 'F'});
        assertArrayEquals(new String[] {"application/pdf"}, pick(attach, pdf));
        assertEquals("report.pdf", attach.fileNameView.getText().toString());
        assertTrue(attach.acceptButton.isEnabled());

        attach.acceptButton.performClick();
        assertTrue(attach.isFinishing());
        Intent result = shadowOf(attach).getResultIntent();
        assertEquals(11, result.getIntExtra("tool", -1));
        assertEquals(pdf, result.getParcelableExtra("uri"));
        assertEquals(String.format("%.2f MB", 1.5), result.getStringExtra("fileSize"));

        // Hands the attach screen's result code and intent back to the selector, which must pass
        // the uri on with RESULT_OK and finish.
        shadowOf(selector).receiveResult(request.intent, shadowOf(attach).getResultCode(), result);
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals(pdf, shadowOf(selector).getResultIntent().getParcelableExtra("uri"));
    }

    @Test
    public void wrongTypesAndOversizeFilesAreRefused() throws Exception {
        AttachFileActivity audio = openTool(8);
        pick(audio, PickedFiles.add("notes.txt", new byte[10]));
        assertEquals(View.VISIBLE, audio.invalidTextView.getVisibility());
        assertFalse(audio.acceptButton.isEnabled());
        // 20_971_520 bytes is exactly 20 × 1_048_576, so a file right at the limit is already
        // refused; the limit is exclusive.
        pick(audio, PickedFiles.add("talk.mp3", 20_971_520, new byte[10]));
        assertEquals("File is too large. Maximum size is 20MB.", audio.invalidSizeView.getText().toString());
        assertFalse(audio.acceptButton.isEnabled());
        // A name with no extension is refused as a wrong type rather than accepted.
        pick(audio, PickedFiles.add("noname", new byte[10]));
        assertEquals(View.VISIBLE, audio.invalidTextView.getVisibility());
        assertFalse(audio.acceptButton.isEnabled());

        AttachFileActivity document = openTool(11);
        // 2_097_152 bytes is exactly 2 × 1_048_576, the document limit, and is refused the same
        // way.
        pick(document, PickedFiles.add("book.pdf", 2_097_152, new byte[10]));
        assertEquals("File is too large. Maximum size is 2MB.", document.invalidSizeView.getText().toString());
        assertFalse(document.acceptButton.isEnabled());

        AttachFileActivity image = openTool(9);
        pick(image, PickedFiles.add("photo.bmp", new byte[10]));
        assertEquals(View.VISIBLE, image.invalidTextView.getVisibility());
        pick(image, PickedFiles.add("photo.png", 3_145_728, new byte[10]));
        assertEquals("File is too large. Maximum size is 2MB.", image.invalidSizeView.getText().toString());
        assertFalse(image.acceptButton.isEnabled());
        // A click on the disabled accept button must not finish the screen.
        image.acceptButton.performClick();
        assertFalse(image.isFinishing());
    }

    @Test
    public void imageLinkIsCheckedByTheBackend() throws Exception {
        TestBackend.signInDeveloper("linker", "pw");
        AttachFileActivity image = openTool(9);
        // The web address mode uses its own input, add button and invalid view, apart from the
        // picker path.
        image.webUrlToggle.setChecked(true);
        image.webUrlInput.setText("https://elsewhere.example/cat.png");
        image.webUrlAddButton.performClick();
        TestBackend.settle();
        assertEquals(View.VISIBLE, image.webUrlInvalidView.getVisibility());
        assertFalse(image.acceptButton.isEnabled());

        // A link made from a file stored for the signed-in account passes the backend check,
        // unlike the outside address above, and the result then carries fileByURL and the link
        // itself.
        String stored = TestFiles.stored("linker", "pw", "cat.png", TestFiles.png(2, 2));
        image.webUrlInput.setText(stored);
        image.webUrlAddButton.performClick();
        TestBackend.settle();
        assertEquals(View.GONE, image.webUrlInvalidView.getVisibility());
        image.acceptButton.performClick();
        Intent result = shadowOf(image).getResultIntent();
        assertTrue(result.getBooleanExtra("fileByURL", false));
        assertEquals(stored, result.getStringExtra("fileURL"));
    }
}
