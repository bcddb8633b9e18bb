/*
 * Creates the activity and fetches its MainViewModel from ViewModelProvider, exposing it through
 * the public viewModel field that tests read.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.example.ui.MainViewModel

class MainActivity : ComponentActivity() {
    lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
    }
}
