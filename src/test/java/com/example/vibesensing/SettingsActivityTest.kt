/*
 * Drives SettingsActivity under Robolectric with chosen launch extras and checks what it returns
 * on save and what its fields, spinners and computed lines show. The open helper builds the launch
 * intent, and the two view helpers read a text view or a spinner's selected item as a string.
 */
package com.example.vibesensing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private fun open(vararg extras: Pair<String, Any>): SettingsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
        for ((key, value) in extras) {
            // Only Double and String values are handled. Anything else, even an Int such as 10,
            // fails the String cast, so numbers must be written as 10.0.
            if (value is Double) intent.putExtra(key, value) else intent.putExtra(key, value as String)
        }
        // setup() runs the activity through create, start and resume, so its views are filled
        // before the assertions read them.
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun SettingsActivity.material(id: Int) = findViewById<Spinner>(id).selectedItem.toString()

    @Test
    fun opensWithGivenExtrasAndDefaultsForTheRest() {
        // Only two extras are passed, so the other four inputs and the ring material are expected
        // at their defaults.
        val activity = open("coreMaterial" to "Brass", "coreDiameter" to 10.0)

        assertEquals(
            listOf("500.0", "2000.0", "10.0", "40.0", "31.0", "8.0"),
            listOf(
                R.id.minSpeedInput, R.id.maxSpeedInput, R.id.coreDiameterInput,
                R.id.coreHeightInput, R.id.ringDiameterInput, R.id.ringHeightInput
            ).map { activity.text(it) }
        )
        assertEquals(20, activity.findViewById<Spinner>(R.id.coreMaterialSpinner).count)
        assertEquals("Brass", activity.material(R.id.coreMaterialSpinner))
        assertEquals("Aluminum", activity.material(R.id.ringMaterialSpinner))
        // Core 10x40 mm brass: 26.70 g, 333.8 g·mm²; ring 31x8 mm aluminium: 16.30 g, 1958.4 g·mm²
        assertEquals("Mass: 43.01 g", activity.text(R.id.massDisplay))
        // The two parts above sum to 333.8 + 1958.4 = 2292.2, which is expected to show in whole
        // units.
        assertEquals("MOI: 2292 g·mm²", activity.text(R.id.moiDisplay))
    }

    @Test
    fun unknownMaterialSelectsFirstEntryAndReadsAsAluminum() {
        // This name is not in the list, so the spinner is expected at position 0 while the figures
        // are computed as aluminium.
        val activity = open("coreMaterial" to "Unobtainium")

        assertEquals("ABS", activity.material(R.id.coreMaterialSpinner))
        // The defaults in aluminium, as the comment on calculateMOI gives them
        assertEquals("Mass: 21.07 g", activity.text(R.id.massDisplay))
        assertEquals("MOI: 1992 g·mm²", activity.text(R.id.moiDisplay))
    }

    @Test
    fun saveReturnsEditedValuesKeepsEmptyFieldsAndStoresMOI() {
        val activity = open("maxSpeed" to 3000.0)
        activity.findViewById<EditText>(R.id.coreDiameterInput).setText("10")
        // The emptied field is expected to keep the value from the extras, 3000.0, rather than a
        // default.
        activity.findViewById<EditText>(R.id.maxSpeedInput).setText("")
        activity.findViewById<Spinner>(R.id.ringMaterialSpinner).setSelection(17)
        activity.findViewById<Button>(R.id.saveSettingsButton).performClick()

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val result = shadow.resultIntent
        assertEquals(
            listOf(500.0, 3000.0, 10.0, 40.0, 31.0, 8.0),
            listOf("minSpeed", "maxSpeed", "coreDiameter", "coreHeight", "ringDiameter", "ringHeight")
                .map { result.getDoubleExtra(it, -1.0) }
        )
        assertEquals("Aluminum", result.getStringExtra("coreMaterial"))
        assertEquals("Steel", result.getStringExtra("ringMaterial"))
        // Core 10x40 mm aluminium: 106.0 g·mm²; ring 31x8 mm steel: 5657.6 g·mm²
        val moi = result.getDoubleExtra("moiValue", -1.0)
        // The two parts sum to 106.0 + 5657.6 = 5763.6, and the tolerance absorbs floating-point
        // error.
        assertEquals(5763.616, moi, 0.001)
        val prefs = activity.getSharedPreferences("VibeSensingPrefs", Context.MODE_PRIVATE)
        // The preference is a Float, so the Double is narrowed before comparing.
        assertEquals(moi.toFloat(), prefs.getFloat("savedMOI", -1f))
        assertEquals(true, activity.isFinishing)
    }
}
