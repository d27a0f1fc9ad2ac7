/*
 * Shows a settings screen for a speed range and for the materials and dimensions of a two-part
 * cylinder (core and ring), and computes the cylinder's mass and moment of inertia. onCreate reads
 * the current values from the launching Intent's extras, with fallbacks, fills the inputs and
 * spinners, and shows mass and MOI for those starting values. On save it parses the inputs,
 * computes the MOI, stores it in shared preferences, returns every value in a result Intent and
 * finishes. The density map is the one piece of state that the spinners and both calculations all
 * read.
 */
package com.example.vibesensing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.pow

class SettingsActivity : AppCompatActivity() {

    private lateinit var minSpeedInput: EditText
    private lateinit var maxSpeedInput: EditText
    private lateinit var saveSettingsButton: Button
    private lateinit var coreSpinner: Spinner
    private lateinit var ringSpinner: Spinner
    private lateinit var coreDiameterInput: EditText
    private lateinit var coreHeightInput: EditText
    private lateinit var ringDiameterInput: EditText
    private lateinit var ringHeightInput: EditText
    private lateinit var massDisplay: TextView
    private lateinit var moiDisplay: TextView

    /**
     * Densities in kg/m³, keyed by the exact names the spinners show, since both calculations look
     * up the selected name here.
     */
    private val materialDensities = mapOf(
        "ABS" to 1040.0,
        "Acrylic" to 1200.0,
        "Aerogel" to 3.0,
        "Aluminum" to 2700.0,
        "Brass" to 8500.0,
        "Bronze" to 8800.0,
        "Copper" to 8900.0,
        "Delrin" to 1410.0,
        "Foam Closed Cell" to 60.0,
        "Foam Open Cell" to 30.0,
        "Glass" to 2500.0,
        "Hardwood" to 800.0,
        "HDPE" to 950.0,
        "PETG" to 1270.0,
        "PLA" to 1250.0,
        "Resin" to 1200.0,
        "Softwood" to 600.0,
        "Steel" to 7800.0,
        "Titanium" to 4500.0,
        "Tungsten" to 19300.0
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        minSpeedInput = findViewById(R.id.minSpeedInput)
        maxSpeedInput = findViewById(R.id.maxSpeedInput)
        saveSettingsButton = findViewById(R.id.saveSettingsButton)
        coreSpinner = findViewById(R.id.coreMaterialSpinner)
        ringSpinner = findViewById(R.id.ringMaterialSpinner)
        coreDiameterInput = findViewById(R.id.coreDiameterInput)
        coreHeightInput = findViewById(R.id.coreHeightInput)
        ringDiameterInput = findViewById(R.id.ringDiameterInput)
        ringHeightInput = findViewById(R.id.ringHeightInput)
        massDisplay = findViewById(R.id.massDisplay)
        moiDisplay = findViewById(R.id.moiDisplay)

        // The same sorted list feeds the adapter and the indexOf lookups below, so a position
        // found here matches what the spinner displays.
        val materials = materialDensities.keys.sorted()
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, materials)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        coreSpinner.adapter = adapter
        ringSpinner.adapter = adapter

        // When the caller passes no extras, the screen opens with 500 and 2000 for the speeds and
        // Aluminum for both parts.
        val currentMinSpeed = intent.getDoubleExtra("minSpeed", 500.0)
        val currentMaxSpeed = intent.getDoubleExtra("maxSpeed", 2000.0)
        val currentCoreMaterial = intent.getStringExtra("coreMaterial") ?: "Aluminum"
        val currentRingMaterial = intent.getStringExtra("ringMaterial") ?: "Aluminum"

        // Default dimensions in mm
        val coreDiameter = intent.getDoubleExtra("coreDiameter", 7.5)
        val coreHeight = intent.getDoubleExtra("coreHeight", 40.0)
        val ringDiameter = intent.getDoubleExtra("ringDiameter", 31.0)
        val ringHeight = intent.getDoubleExtra("ringHeight", 8.0)

        minSpeedInput.setText(currentMinSpeed.toString())
        maxSpeedInput.setText(currentMaxSpeed.toString())
        coreDiameterInput.setText(coreDiameter.toString())
        coreHeightInput.setText(coreHeight.toString())
        ringDiameterInput.setText(ringDiameter.toString())
        ringHeightInput.setText(ringHeight.toString())

        // indexOf gives -1 for a name not in the list, and coerceAtLeast(0) turns that into the
        // first sorted entry, "ABS".
        coreSpinner.setSelection(materials.indexOf(currentCoreMaterial).coerceAtLeast(0))
        ringSpinner.setSelection(materials.indexOf(currentRingMaterial).coerceAtLeast(0))

        // The labels are computed only here, from the starting values, using the material names
        // from the extras rather than the spinner selections.
        updateMassAndMOIDisplay(coreDiameter, coreHeight, ringDiameter, ringHeight, currentCoreMaterial, currentRingMaterial)

        saveSettingsButton.setOnClickListener {
            val newMinSpeed = minSpeedInput.text.toString().toDoubleOrNull() ?: currentMinSpeed
            val newMaxSpeed = maxSpeedInput.text.toString().toDoubleOrNull() ?: currentMaxSpeed
            val newCoreMaterial = coreSpinner.selectedItem.toString()
            val newRingMaterial = ringSpinner.selectedItem.toString()

            val newCoreDiameter = coreDiameterInput.text.toString().toDoubleOrNull() ?: coreDiameter
            val newCoreHeight = coreHeightInput.text.toString().toDoubleOrNull() ?: coreHeight
            val newRingDiameter = ringDiameterInput.text.toString().toDoubleOrNull() ?: ringDiameter
            val newRingHeight = ringHeightInput.text.toString().toDoubleOrNull() ?: ringHeight

            // The MOI is recomputed from the parsed values, independent of the label shown on
            // screen.
            val newMOI = calculateMOI(
                newCoreDiameter,
                newCoreHeight,
                newRingDiameter,
                newRingHeight,
                newCoreMaterial,
                newRingMaterial
            )

            // Save MOI to SharedPreferences
            val sharedPrefs = getSharedPreferences("VibeSensingPrefs", Context.MODE_PRIVATE)
            // This is stored as a Float, so it holds less precision than the Double sent in the
            // result Intent. apply() writes in the background.
            sharedPrefs.edit().putFloat("savedMOI", newMOI.toFloat()).apply()

            // These keys match the ones onCreate reads, so a caller can pass the result extras
            // straight back in on the next launch.
            val intent = Intent()
            intent.putExtra("minSpeed", newMinSpeed)
            intent.putExtra("maxSpeed", newMaxSpeed)
            intent.putExtra("coreMaterial", newCoreMaterial)
            intent.putExtra("ringMaterial", newRingMaterial)
            intent.putExtra("coreDiameter", newCoreDiameter)
            intent.putExtra("coreHeight", newCoreHeight)
            intent.putExtra("ringDiameter", newRingDiameter)
            intent.putExtra("ringHeight", newRingHeight)
            intent.putExtra("moiValue", newMOI)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Converts millimetres to metres, treats each part as a solid cylinder (πr²h), and returns the
     * total mass in kg. For the defaults in Aluminum, the core is 0.00477 kg and the ring is
     * 0.01630 kg, about 21.07 g after the caller multiplies by 1000.
     */
    private fun calculateMass(
        coreDiameter: Double,
        coreHeight: Double,
        ringDiameter: Double,
        ringHeight: Double,
        coreMaterial: String,
        ringMaterial: String
    ): Double {
        val coreRadius = coreDiameter / 2.0 / 1000.0
        val ringRadius = ringDiameter / 2.0 / 1000.0
        val coreH = coreHeight / 1000.0
        val ringH = ringHeight / 1000.0

        val coreVolume = Math.PI * coreRadius.pow(2) * coreH
        val ringVolume = Math.PI * ringRadius.pow(2) * ringH

        // A name missing from the map falls back to 2700, the Aluminum density.
        val coreDensity = materialDensities[coreMaterial] ?: 2700.0
        val ringDensity = materialDensities[ringMaterial] ?: 2700.0

        return coreVolume * coreDensity + ringVolume * ringDensity
    }

    // MOI calculation, inputs in mm, output in g·mm²
    private fun calculateMOI(
        coreDiameter: Double,
        coreHeight: Double,
        ringDiameter: Double,
        ringHeight: Double,
        coreMaterial: String,
        ringMaterial: String
    ): Double {
        val coreRadius = coreDiameter / 2.0      // mm
        val ringRadius = ringDiameter / 2.0      // mm

        val coreH = coreHeight / 1000.0          // meters
        val ringH = ringHeight / 1000.0          // meters

        val coreR = coreRadius / 1000.0          // meters
        val ringR = ringRadius / 1000.0          // meters

        // Volume (m^3)
        val coreVolume = Math.PI * coreR.pow(2) * coreH
        val ringVolume = Math.PI * ringR.pow(2) * ringH

        // Density (kg/m^3)
        val coreDensity = materialDensities[coreMaterial] ?: 2700.0
        val ringDensity = materialDensities[ringMaterial] ?: 2700.0

        // Mass (kg)
        val coreMass = coreVolume * coreDensity
        val ringMass = ringVolume * ringDensity

        // Moment of inertia in kg*m^2
        val coreMOI = 0.5 * coreMass * coreR.pow(2)
        // For the Aluminum defaults, the core gives 0.5 × 0.004771 × 0.00375² ≈ 3.36e-8 and the
        // ring gives 0.5 × 0.016303 × 0.0155² ≈ 1.958e-6, for a total of about 1.992e-6 kg·m².
        val ringMOI = 0.5 * ringMass * ringR.pow(2)

        val totalMOI_kg_m2 = coreMOI + ringMOI

        // Convert to g·mm²  (1 kg·m² = 1e9 g·mm²)
        return totalMOI_kg_m2 * 1_000_000_000.0
    }

    /**
     * Fills the two labels, turning calculateMass's kg into grams. For the defaults the labels
     * read "Mass: 21.07 g" and "MOI: 1992 g·mm²".
     */
    private fun updateMassAndMOIDisplay(
        coreDiameter: Double,
        coreHeight: Double,
        ringDiameter: Double,
        ringHeight: Double,
        coreMaterial: String,
        ringMaterial: String
    ) {
        val massGrams = calculateMass(coreDiameter, coreHeight, ringDiameter, ringHeight, coreMaterial, ringMaterial) * 1000
        val moiGmm2 = calculateMOI(coreDiameter, coreHeight, ringDiameter, ringHeight, coreMaterial, ringMaterial)

        // String.format uses the device's default locale, so the decimal separator can be a comma.
        // %.0f rounds the MOI to a whole number.
        massDisplay.text = String.format("Mass: %.2f g", massGrams)
        moiDisplay.text = String.format("MOI: %.0f g·mm²", moiGmm2)
    }
}
