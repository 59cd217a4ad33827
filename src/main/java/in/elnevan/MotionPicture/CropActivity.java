package in.elnevan.MotionPicture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks the system picker for a photo, crops it in CropFragment and hands the saved crop to
 * EditActivity. A cancelled pick closes the screen.
 */
public class CropActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;
    /**
     * Static, so it outlives this activity instance; each successful pick replaces it.
     */
    private static Uri pickedUri;

    public static Uri getPickedUri() {
        return pickedUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // After a configuration change the retained CropFragment comes back by itself.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick or a result without data closes the screen.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            pickedUri = data.getData();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CropFragment.newInstance())
                    .commit();
        } else {
            finish();
        }
    }

    public void openEditor(Uri uri) {
        Intent intent = new Intent(this, EditActivity.class);
        // EditActivity reads this uri back with getIntent().getData() and closes if it can't
        // decode it.
        intent.setData(uri);
        startActivity(intent);
    }
}
