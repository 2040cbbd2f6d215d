/*
 * helmholtzAdapter: the 2.4 GHz field of a router (a point source) inside a closed floor plan whose
 * walls reflect perfectly (total field 0 on them), by a Nystrom boundary-integral method.
 *
 * The scattered field is a double layer potential u_s(x) = int G(x, y) phi(y) ds(y) with
 * G = dPhi(x, y)/dn(y) and Phi(x, y) = (i/4) H0(k |x - y|). Approaching a wall from inside,
 * u_s -> (K phi)(x) - phi(x)/2, so the wall condition Phi(x, router) + u_s(x) = 0 reads
 * (K - 1/2) phi = -Phi(x, router). Units are metres.
 */
#include <jni.h>
#include <complex.h>
#include <math.h>
#include <stdlib.h>

#define FREQUENCY 2.4e9
#define LIGHT_SPEED 299792458.0

static const double k = 2.0 * M_PI * FREQUENCY / LIGHT_SPEED;

/* Nodes (panel midpoints), weights, outward normals and the wall each node lies on. */
static int N = 0;
static double *nodeX, *nodeY, *normalX, *normalY, *weight;
static int *wallOf;
/* LU factors of A, row-major, with the row swaps of partial pivoting. */
static double complex *lu;
static int *pivot;

/* Phi(x, y) = (i/4) H0(k r) with H0 = J0 + i Y0. */
static double complex phi(double x1, double x2, double y1, double y2) {
    double kr = k * hypot(x1 - y1, x2 - y2);
    return -y0(kr) / 4.0 + I * j0(kr) / 4.0;
}

/* G(x, y_j) = (i k / 4) H1(k r) ((x - y_j) . n(y_j)) / r with H1 = J1 + i Y1. */
static double complex g(double x1, double x2, int j) {
    double d1 = x1 - nodeX[j], d2 = x2 - nodeY[j];
    double r = hypot(d1, d2);
    double kr = k * r;
    double projection = (d1 * normalX[j] + d2 * normalY[j]) / r;
    return k / 4.0 * (-y1(kr) + I * j1(kr)) * projection;
}

static void freeAll(void) {
    free(nodeX); free(nodeY); free(normalX); free(normalY); free(weight); free(wallOf);
    free(lu); free(pivot);
    nodeX = nodeY = normalX = normalY = weight = NULL;
    wallOf = pivot = NULL;
    lu = NULL;
    N = 0;
}

/* Solves LU x = b in place in b. */
static void luSolve(double complex *b) {
    for (int i = 0; i < N; i++) {
        double complex t = b[i]; b[i] = b[pivot[i]]; b[pivot[i]] = t;
    }
    for (int i = 0; i < N; i++)
        for (int j = 0; j < i; j++) b[i] -= lu[i * N + j] * b[j];
    for (int i = N - 1; i >= 0; i--) {
        for (int j = i + 1; j < N; j++) b[i] -= lu[i * N + j] * b[j];
        b[i] /= lu[i * N + i];
    }
}

JNIEXPORT void JNICALL Java_com_design_senior_wifly_MainActivity_setupSimulation(
        JNIEnv *env, jobject self, jdoubleArray xArray, jdoubleArray yArray, jdouble pointsPerWavelength) {
    freeAll();
    int corners = (*env)->GetArrayLength(env, xArray);
    jdouble *x = (*env)->GetDoubleArrayElements(env, xArray, NULL);
    jdouble *y = (*env)->GetDoubleArrayElements(env, yArray, NULL);
    double wavelength = LIGHT_SPEED / FREQUENCY;

    int *panels = malloc(sizeof(int) * (corners > 1 ? corners - 1 : 1));
    for (int w = 0; w + 1 < corners; w++) {
        double length = hypot(x[w + 1] - x[w], y[w + 1] - y[w]);
        panels[w] = (int) fmax(1.0, ceil(pointsPerWavelength * length / wavelength));
        N += panels[w];
    }
    nodeX = malloc(sizeof(double) * N); nodeY = malloc(sizeof(double) * N);
    normalX = malloc(sizeof(double) * N); normalY = malloc(sizeof(double) * N);
    weight = malloc(sizeof(double) * N); wallOf = malloc(sizeof(int) * N);
    int node = 0;
    for (int w = 0; w + 1 < corners; w++) {
        double dx = x[w + 1] - x[w], dy = y[w + 1] - y[w];
        double length = hypot(dx, dy);
        for (int p = 0; p < panels[w]; p++, node++) {
            double s = (p + 0.5) / panels[w];
            nodeX[node] = x[w] + s * dx;
            nodeY[node] = y[w] + s * dy;
            normalX[node] = dy / length;
            normalY[node] = -dx / length;
            weight[node] = length / panels[w];
            wallOf[node] = w;
        }
    }
    free(panels);
    (*env)->ReleaseDoubleArrayElements(env, xArray, x, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, yArray, y, JNI_ABORT);

    lu = malloc(sizeof(double complex) * N * N);
    pivot = malloc(sizeof(int) * N);
    for (int i = 0; i < N; i++)
        for (int j = 0; j < N; j++)
            lu[i * N + j] = (wallOf[i] == wallOf[j] ? 0 : weight[j] * g(nodeX[i], nodeY[i], j))
                            - (i == j ? 0.5 : 0.0);

    for (int c = 0; c < N; c++) {
        int best = c;
        for (int r = c + 1; r < N; r++)
            if (cabs(lu[r * N + c]) > cabs(lu[best * N + c])) best = r;
        pivot[c] = best;
        if (best != c)
            for (int j = 0; j < N; j++) {
                double complex t = lu[c * N + j]; lu[c * N + j] = lu[best * N + j]; lu[best * N + j] = t;
            }
        for (int r = c + 1; r < N; r++) {
            double complex factor = lu[r * N + c] /= lu[c * N + c];
            for (int j = c + 1; j < N; j++) lu[r * N + j] -= factor * lu[c * N + j];
        }
    }
}

JNIEXPORT jdoubleArray JNICALL Java_com_design_senior_wifly_MainActivity_solveSimulation(
        JNIEnv *env, jobject self, jdoubleArray xArray, jdoubleArray yArray, jdouble routerX, jdouble routerY) {
    double complex *density = malloc(sizeof(double complex) * (N > 0 ? N : 1));
    for (int i = 0; i < N; i++) density[i] = -phi(nodeX[i], nodeY[i], routerX, routerY);
    luSolve(density);

    int targets = (*env)->GetArrayLength(env, xArray);
    jdouble *x = (*env)->GetDoubleArrayElements(env, xArray, NULL);
    jdouble *y = (*env)->GetDoubleArrayElements(env, yArray, NULL);
    jdouble *u = malloc(sizeof(jdouble) * (targets > 0 ? targets : 1));
    for (int t = 0; t < targets; t++) {
        double complex field = phi(x[t], y[t], routerX, routerY);
        for (int j = 0; j < N; j++) field += weight[j] * g(x[t], y[t], j) * density[j];
        u[t] = creal(field);
    }
    (*env)->ReleaseDoubleArrayElements(env, xArray, x, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, yArray, y, JNI_ABORT);

    jdoubleArray result = (*env)->NewDoubleArray(env, targets);
    (*env)->SetDoubleArrayRegion(env, result, 0, targets, u);
    free(u);
    free(density);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_design_senior_wifly_MainActivity_loadA(JNIEnv *env, jobject self) {
    jclass complexClass = (*env)->FindClass(env, "com/design/senior/wifly/DoubleComplex");
    jmethodID constructor = (*env)->GetMethodID(env, complexClass, "<init>", "(DD)V");
    jobjectArray inverse = (*env)->NewObjectArray(env, N * N, complexClass, NULL);
    double complex *column = malloc(sizeof(double complex) * (N > 0 ? N : 1));
    for (int j = 0; j < N; j++) {
        for (int i = 0; i < N; i++) column[i] = i == j;
        luSolve(column);
        for (int i = 0; i < N; i++) {
            jobject entry = (*env)->NewObject(env, complexClass, constructor, creal(column[i]), cimag(column[i]));
            (*env)->SetObjectArrayElement(env, inverse, i * N + j, entry);
            (*env)->DeleteLocalRef(env, entry);
        }
    }
    free(column);
    return inverse;
}

JNIEXPORT void JNICALL Java_com_design_senior_wifly_MainActivity_freeSimulation(JNIEnv *env, jobject self) {
    freeAll();
}
