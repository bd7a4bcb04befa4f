/*
 * Native counters of com.talvovan.speed.meter.lite.TrafficStats1: the received and sent byte
 * counts of one network interface, read from /sys/class/net/<name>/statistics/. An absent
 * interface, file or index reads 0.
 */
#include <jni.h>
#include <stdio.h>

/* Wi-Fi candidates, indices 1..4 */
static const char *WIFI_IFACES[] = { "wlan0", "eth0", "tiwlan0", "wlan1" };
/* mobile candidates, indices 1..8; the second interface of 1..3 is rmnet1, rmnet_usb1, ccmni1 */
static const char *MOBILE_IFACES[] = { "rmnet0", "rmnet_usb0", "ccmni0", "rmnet_data0",
                                       "pdp0", "ppp0", "wwan0", "svnet0" };

static jlong read_counter(const char *iface, const char *counter) {
    char path[256];
    unsigned long long value = 0;
    FILE *f;
    if (iface == NULL)
        return 0;
    snprintf(path, sizeof path, "/sys/class/net/%s/statistics/%s", iface, counter);
    f = fopen(path, "r");
    if (f == NULL)
        return 0;
    if (fscanf(f, "%llu", &value) != 1)
        value = 0;
    fclose(f);
    return (jlong) value;
}

static const char *by_index(const char **table, int size, jint index) {
    return (index >= 1 && index <= size) ? table[index - 1] : NULL;
}

static jlong read_named(JNIEnv *env, jstring name, const char *counter) {
    const char *iface;
    jlong value;
    if (name == NULL)
        return 0;
    iface = (*env)->GetStringUTFChars(env, name, NULL);
    value = read_counter(iface, counter);
    (*env)->ReleaseStringUTFChars(env, name, iface);
    return value;
}

JNIEXPORT jlong JNICALL
Java_com_talvovan_speed_meter_lite_TrafficStats1_getTotalRxByte(JNIEnv *env, jclass cls, jint index) {
    return read_counter(by_index(WIFI_IFACES, 4, index), "rx_bytes");
}

JNIEXPORT jlong JNICALL
Java_com_talvovan_speed_meter_lite_TrafficStats1_getTotalTxByte(JNIEnv *env, jclass cls, jint index) {
    return read_counter(by_index(WIFI_IFACES, 4, index), "tx_bytes");
}

JNIEXPORT jlong JNICALL
Java_com_talvovan_speed_meter_lite_TrafficStats1_getMobileRxByte(JNIEnv *env, jclass cls, jint index) {
    return read_counter(by_index(MOBILE_IFACES, 8, index), "rx_bytes");
}

JNIEXPORT jlong JNICALL
Java_com_talvovan_speed_meter_lite_TrafficStats1_getMobileTxByte(JNIEnv *env, jclass cls, jint index) {
    return read_counter(by_index(MOBILE_IFACES, 8, index), "tx_bytes");
}

JNIEXPORT jlong JNICALL
Java_com_talvovan_speed_meter_lite_TrafficStats1_getIfaceRxByte(JNIEnv *env, jclass cls, jstring name) {
    return read_named(env, name, "rx_bytes");
}

JNIEXPORT jlong JNICALL
Java_com_talvovan_speed_meter_lite_TrafficStats1_getIfaceTxByte(JNIEnv *env, jclass cls, jstring name) {
    return read_named(env, name, "tx_bytes");
}
