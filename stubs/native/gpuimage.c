/*
 * Stand-in for the native library "gpuimage" that gpu.filter.FilterBase loads with
 * System.loadLibrary. No native method of the app is bound to it, so it is empty.
 * The build compiles every stubs/native/NAME.c into target/native/libNAME.so (pom.xml,
 * execution "native-stubs"); the tests find it through java.library.path.
 */
void gpuimage_stub(void) {
}
