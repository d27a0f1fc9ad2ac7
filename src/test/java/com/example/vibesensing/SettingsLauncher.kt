/*
 * Launches SettingsActivity from JVM system properties and prints each stage to standard output.
 * Properties named after extras go into the launch intent. The screen is printed as it opens,
 * before any edit, so it shows only what the extras and defaults produced. Properties named after
 * views then overwrite fields and spinner choices. After that the save button is clicked, and the
 * result code, the sorted result extras and the stored MOI are printed.
 */
package com.example.vibesensing

import android.content.Context
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs SettingsActivity in Robolectric as its caller does, and plays the user from -D properties.
 * Caller's extras by their names (minSpeed, coreMaterial, ...), the user's entries by view id names
 * (coreHeightInput, ringMaterialSpinner, ...). The plain test run leaves it out; see the README.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsLauncher {

    private val fields = listOf(
        "minSpeedInput", "maxSpeedInput", "coreDiameterInput", "coreHeightInput", "ringDiameterInput", "ringHeightInput"
    )
    private val spinners = listOf("coreMaterialSpinner", "ringMaterialSpinner")

    @Test
    fun run() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
        for (key in listOf("minSpeed", "maxSpeed", "coreDiameter", "coreHeight", "ringDiameter", "ringHeight")) {
            System.getProperty(key)?.let { intent.putExtra(key, it.toDouble()) }
        }
        for (key in listOf("coreMaterial", "ringMaterial")) System.getProperty(key)?.let { intent.putExtra(key, it) }

        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        // Names are turned into view ids at run time, so the lists above must match the layout's
        // id names. An unknown name yields 0.
        fun id(name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

        println("== Open screen")
        for (name in fields) println("$name: ${activity.findViewById<TextView>(id(name)).text}")
        for (name in spinners) println("$name: ${activity.findViewById<Spinner>(id(name)).selectedItem}")
        println(activity.findViewById<TextView>(R.id.massDisplay).text)
        println(activity.findViewById<TextView>(R.id.moiDisplay).text)

        for (name in fields) System.getProperty(name)?.let { activity.findViewById<TextView>(id(name)).text = it }
        for (name in spinners) System.getProperty(name)?.let { material ->
            val spinner = activity.findViewById<Spinner>(id(name))
            @Suppress("UNCHECKED_CAST")
            val position = (spinner.adapter as ArrayAdapter<String>).getPosition(material)
            require(position >= 0) { "$material is not in the list" }
            spinner.setSelection(position)
        }
        activity.findViewById<Button>(R.id.saveSettingsButton).performClick()

        println("== Saved")
        val shadow = shadowOf(activity)
        println("resultCode: ${shadow.resultCode}")
        val extras = shadow.resultIntent.extras!!
        for (key in extras.keySet().sorted()) println("$key: ${extras.get(key)}")
        val prefs = activity.getSharedPreferences("VibeSensingPrefs", Context.MODE_PRIVATE)
        // NaN as the default tells a missing preference apart from a stored 0.
        println("savedMOI: ${prefs.getFloat("savedMOI", Float.NaN)}")
    }
}
