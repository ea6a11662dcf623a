/* Stand-in for the recording SDK's native libraries (libgnustl_shared, libteltaro-media-thirdparty,
 * libteltaro-media-jni) that AppContext loads: an empty shared library, so that the load succeeds. */
