/*
 * Each property runs findViewById on every read, with no caching, so it finds its view only after
 * setContentView with a layout holding that id, and every read costs a fresh lookup. The toolbar
 * ones reach the same views that setTop in BaseActivity uses.
 */
package kotlinx.android.synthetic.main.activity_document

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.zphf.R

// The view properties that the kotlin-android-extensions plugin would make for layout activity_document.
val Activity.download: View get() = findViewById(R.id.download)
val Activity.toolbar: View get() = findViewById(R.id.toolbar)
val Activity.toolbar_left_image_back: ImageView get() = findViewById(R.id.toolbar_left_image_back)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
val Activity.allTV: View get() = findViewById(R.id.allTV)
val Activity.all: View get() = findViewById(R.id.all)
val Activity.allText: TextView get() = findViewById(R.id.allText)
val Activity.wx: View get() = findViewById(R.id.wx)
val Activity.wxText: TextView get() = findViewById(R.id.wxText)
val Activity.qq: View get() = findViewById(R.id.qq)
val Activity.qqText: TextView get() = findViewById(R.id.qqText)
