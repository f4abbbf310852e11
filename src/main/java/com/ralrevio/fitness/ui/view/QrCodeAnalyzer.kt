/*
 * Runs each camera frame through an ML Kit barcode scanner that looks for every barcode format,
 * then keeps only the barcodes whose value type is in scanTypes and passes them to onScanned.
 * Scanning runs asynchronously. The frame is closed from the completion listener, so it stays open
 * until the scanner finishes, whether it succeeds or fails.
 */
package com.ralrevio.fitness.ui.view

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * Image analyser which seeks barcodes in an image.  If barcodes whose value type is one of
 * [scanTypes] are found then they are passed to the callback [onScanned].
 */
internal class QrCodeAnalyzer(
    private val scanTypes: List<Int>,
    private val onScanned: (List<Barcode>) -> Unit
) : ImageAnalysis.Analyzer {

    private val options = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
        .build()

    private val scanner = BarcodeScanning.getClient(options)

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image ?: return

        // The frame's rotation is passed with the image so the scanner reads it in its upright
        // orientation.
        val inputImage =
            InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

        scanner.process(inputImage)
            .addOnSuccessListener { barcodes ->
                val qrCodes = ArrayList<Barcode>()

                barcodes.forEach { barcode ->
                    if (scanTypes.contains(barcode.valueType)) {
                        qrCodes.add(barcode)
                    }
                }

                // The callback fires only when at least one barcode matched, so frames with no
                // match produce no call.
                if (qrCodes.isNotEmpty()) {
                    onScanned(qrCodes)
                }
            }
            .addOnCompleteListener {
                // Completion runs after success or failure, so the frame is closed in both cases.
                imageProxy.close()
            }
    }
}
