/*
 * Builds a person's detail screen from intent extras: onCreate reads each value under keyPrefix()
 * plus a field name, so a subclass that overrides keyPrefix reads its own set of extras with the
 * same layout and code. The name fills the title and the name view. The non-empty profile texts
 * are joined into one block. The picture loads from its URL through Picasso, or without one a
 * placeholder is chosen by gender.
 */
package mature.dating.adult.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import mature.dating.adult.R;

/** A person from the people screen: picture, name and profile texts, read from the extras. */
public class DetailActivity2 extends AppCompatActivity {

    /** The extras' key prefix, as the opening adapter writes them. */
    protected String keyPrefix() {
        // For example the name is read under "mature.dating.adult.DetailActivity2.name".
        return "mature.dating.adult.DetailActivity2.";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Intent intent = getIntent();
        String name = intent.getStringExtra(keyPrefix() + "name");
        setTitle(name);
        ((TextView) findViewById(R.id.detail_name)).setText(name);

        StringBuilder text = new StringBuilder();
        for (String field : new String[]{"about", "education", "work", "hobbies", "location"}) {
            String value = intent.getStringExtra(keyPrefix() + field);
            if (!TextUtils.isEmpty(value)) {
                // The newline goes only between values, so missing texts leave no blank lines:
                // about "A", no education and work "W" give "A\nW".
                text.append(text.length() == 0 ? "" : "\n").append(value);
            }
        }
        ((TextView) findViewById(R.id.detail_text)).setText(text);

        ImageView picture = findViewById(R.id.detail_picture);
        String url = intent.getStringExtra(keyPrefix() + "picture");
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).into(picture);
        } else {
            // A missing gender extra reads as false and shows the female placeholder.
            picture.setImageResource(intent.getBooleanExtra(keyPrefix() + "gender", false)
                    ? R.drawable.placeholder_male : R.drawable.placeholder_female);
        }
    }
}
