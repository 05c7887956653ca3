// View-binding classes of the layouts in res/layout, written by hand in the shape that Android's
// view binding generates: root, one field per view id, and inflate(LayoutInflater) or bind(View).
package com.teltavel.freshmod.gaz.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.TemplateView
import com.teltavel.freshmod.gaz.R

class ActivityOpenBinding(val root: View) {
    /**
     * Each view is looked up once, when the binding is built; an id the layout lacks makes the
     * null result fail at once on this non-null field, and a view of another type fails the cast.
     */
    val itemTitle: TextView = root.findViewById(R.id.itemTitle)
    val buttonNext: Button = root.findViewById(R.id.buttonNext)
    val template: TemplateView = root.findViewById(R.id.template)

    companion object {
        // Inflating with no parent drops the layout_* attributes of the layout's root;
        // setContentView then gives the root its own layout params.
        fun inflate(inflater: LayoutInflater) = ActivityOpenBinding(inflater.inflate(R.layout.activity_open, null))
    }
}

/**
 * Same lookup scheme as ActivityOpenBinding, with the image and description fields added for the
 * layout that shows one mod.
 */
class ActivityDetailBinding(val root: View) {
    val itemImage: ImageView = root.findViewById(R.id.itemImage)
    val itemTitle: TextView = root.findViewById(R.id.itemTitle)
    val itemDescription: TextView = root.findViewById(R.id.itemDescription)
    val buttonNext: Button = root.findViewById(R.id.buttonNext)
    val template: TemplateView = root.findViewById(R.id.template)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityDetailBinding(inflater.inflate(R.layout.activity_detail, null))
    }
}

/**
 * recyclerView holds the list that InstructionActivity fills; the screen tests wait until its
 * adapter is set.
 */
class ActivityInstructionBinding(val root: View) {
    val itemTitle: TextView = root.findViewById(R.id.itemTitle)
    val itemDescription: TextView = root.findViewById(R.id.itemDescription)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val buttonNext: Button = root.findViewById(R.id.buttonNext)
    val template: TemplateView = root.findViewById(R.id.template)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityInstructionBinding(inflater.inflate(R.layout.activity_instruction, null))
    }
}

/**
 * Two separate ProgressBars: imageProgress is the one the download tests read to tell whether the
 * progress loop is still ticking.
 */
class ActivityDownloadBinding(val root: View) {
    val itemTitle: TextView = root.findViewById(R.id.itemTitle)
    val buttonNext: Button = root.findViewById(R.id.buttonNext)
    val template: TemplateView = root.findViewById(R.id.template)
    val imageProgress: ProgressBar = root.findViewById(R.id.imageProgress)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityDownloadBinding(inflater.inflate(R.layout.activity_download, null))
    }
}

/**
 * buttonInstall and buttonOther are the two actions the finish tests click, to install the file
 * and to open OtherActivity.
 */
class ActivityFinishBinding(val root: View) {
    val itemImage: ImageView = root.findViewById(R.id.itemImage)
    val itemTitle: TextView = root.findViewById(R.id.itemTitle)
    val buttonInstall: Button = root.findViewById(R.id.buttonInstall)
    val buttonOther: Button = root.findViewById(R.id.buttonOther)
    val template: TemplateView = root.findViewById(R.id.template)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityFinishBinding(inflater.inflate(R.layout.activity_finish, null))
    }
}

/**
 * Holds only recyclerView, which OtherActivity fills once the apps answer arrives.
 */
class ActivityOtherBinding(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityOtherBinding(inflater.inflate(R.layout.activity_other, null))
    }
}

/**
 * The bind form does no inflating: the caller passes a view it already has, and only the lookups
 * run.
 */
class FragmentSplashBinding(val root: View) {
    val loader: ImageView = root.findViewById(R.id.loader)
    val template: TemplateView = root.findViewById(R.id.template)
    val buttonNext: Button = root.findViewById(R.id.buttonNext)

    companion object {
        fun bind(view: View) = FragmentSplashBinding(view)
    }
}

class FragmentListBinding(val root: View) {
    /**
     * Looked up from a view the caller has already inflated, as with the other bind forms.
     */
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        fun bind(view: View) = FragmentListBinding(view)
    }
}

/**
 * Row of one mod in the list: the list tests read itemName of the holder at a given position.
 */
class ItemModBinding(val root: View) {
    val itemImage: ImageView = root.findViewById(R.id.itemImage)
    val itemName: TextView = root.findViewById(R.id.itemName)

    companion object {
        fun bind(view: View) = ItemModBinding(view)
    }
}

class ItemBanerBinding(val root: View) {
    /**
     * A row that holds only a TemplateView.
     */
    val template: TemplateView = root.findViewById(R.id.template)

    companion object {
        fun bind(view: View) = ItemBanerBinding(view)
    }
}

class ItemDividerBinding(val root: View) {
    /**
     * No field to look up: the row's view is used as it is.
     */
    companion object {
        fun bind(view: View) = ItemDividerBinding(view)
    }
}

class ItemPerelivBinding(val root: View) {
    /**
     * buttonMore is the button that opens the app's page in OtherActivity.
     */
    val itemImage: ImageView = root.findViewById(R.id.itemImage)
    val buttonMore: Button = root.findViewById(R.id.buttonMore)

    companion object {
        fun bind(view: View) = ItemPerelivBinding(view)
    }
}
