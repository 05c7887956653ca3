/*
 * Fetches from the content server the list of other apps for this package and shows it in a
 * RecyclerView through PerelivAdapter, where a row's click opens the app's link with ACTION_VIEW.
 * The binding is built before setContentView and captured by the callback, which Retrofit delivers
 * on the main thread.
 */
package com.teltavel.freshmod.gaz

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavel.freshmod.gaz.databinding.ActivityOtherBinding
import com.teltavel.freshmod.gaz.rest.GetApps
import com.teltavel.freshmod.gaz.rest.RestApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The maker's other apps, as the server lists them for this package; More opens that app's page.
 */
class OtherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityOtherBinding.inflate(layoutInflater)
        setContentView(binding.root)
        RestApi.create().getApps(packageName).enqueue(object : Callback<GetApps> {
            override fun onResponse(call: Call<GetApps>, response: Response<GetApps>) {
                // The answer can arrive after the activity is gone; returning here keeps its views
                // untouched.
                if (isDestroyed) return
                response.body()?.let {
                    // A null body, as Retrofit gives on an error HTTP code, or a false status
                    // leaves the recycler with no layout manager or adapter, so it shows nothing.
                    if (it.info.status) {
                        binding.recyclerView.layoutManager = LinearLayoutManager(this@OtherActivity)
                        binding.recyclerView.adapter = PerelivAdapter(it.data) { app ->
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.link)))
                        }
                    }
                }
            }

            // On failure the list stays empty.
            override fun onFailure(call: Call<GetApps>, t: Throwable) {
            }
        })
    }
}
