// Stand-in for esafirm ImagePicker's Image (not served): one picked file.
package com.esafirm.imagepicker.model

class Image(val path: String)
