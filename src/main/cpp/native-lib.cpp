// native-lib: the night calculation engine behind Tab1.
// Sun and Moon positions from the low-precision formulae of the Astronomical Almanac; rise, set
// and twilight times are found by sampling the altitude through the night and bisecting each
// crossing. All times inside are seconds of UT since 1970-01-01; they are shown as local clock
// times of the stored position's time zone, plus one hour where the device's zone keeps DST.
#include <jni.h>
#include <algorithm>
#include <cmath>
#include <cstdio>
#include <ctime>
#include <string>

namespace {

const double DEG = M_PI / 180.0;
const double NONE = NAN;            // an event that does not happen in the night
const double SYNODIC_RATE = 12.190749;   // mean elongation gained per day, degrees

double gLongitude = 0, gLatitude = 0, gTimeZone = 0;

struct Night {
    std::string title, sunSet, sunRise, nautEnd, nautStart, astroEnd, astroStart, moonRise, moonSet;
    std::string nbTime, dsdTime, dsdStart, dsdEnd, illuRange, illuCurr, ageRange, ageCurr;
    int moonSize = 0;
} night;

struct Body {
    double ra, dec;       // degrees
    double lon, lat;      // ecliptic, degrees
    double parallax;      // degrees, the Moon's only
};

double sind(double x) { return sin(x * DEG); }
double cosd(double x) { return cos(x * DEG); }
double norm360(double x) { x = fmod(x, 360.0); return x < 0 ? x + 360.0 : x; }

double daysJ2000(double t) { return t / 86400.0 + 2440587.5 - 2451545.0; }

void toEquatorial(Body &b, double d) {
    double eps = 23.439 - 0.0000004 * d;
    b.ra = atan2(sind(b.lon) * cosd(eps) - tan(b.lat * DEG) * sind(eps), cosd(b.lon)) / DEG;
    b.dec = asin(sind(b.lat) * cosd(eps) + cosd(b.lat) * sind(eps) * sind(b.lon)) / DEG;
}

Body sun(double t) {
    double d = daysJ2000(t);
    double g = 357.528 + 0.9856003 * d;
    Body b;
    b.lon = 280.460 + 0.9856474 * d + 1.915 * sind(g) + 0.020 * sind(2 * g);
    b.lat = 0;
    b.parallax = 0;
    toEquatorial(b, d);
    return b;
}

Body moon(double t) {
    double d = daysJ2000(t);
    double T = d / 36525.0;
    Body b;
    b.lon = 218.32 + 481267.881 * T
            + 6.29 * sind(135.0 + 477198.87 * T) - 1.27 * sind(259.3 - 413335.36 * T)
            + 0.66 * sind(235.7 + 890534.22 * T) + 0.21 * sind(269.9 + 954397.74 * T)
            - 0.19 * sind(357.5 + 35999.05 * T) - 0.11 * sind(186.5 + 966404.03 * T);
    b.lat = 5.13 * sind(93.3 + 483202.02 * T) + 0.28 * sind(228.2 + 960400.89 * T)
            - 0.28 * sind(318.3 + 6003.15 * T) - 0.17 * sind(217.6 - 407332.21 * T);
    b.parallax = 0.9508 + 0.0518 * cosd(135.0 + 477198.87 * T) + 0.0095 * cosd(259.3 - 413335.36 * T)
                 + 0.0078 * cosd(235.7 + 890534.22 * T) + 0.0028 * cosd(269.9 + 954397.74 * T);
    toEquatorial(b, d);
    return b;
}

double altitude(const Body &b, double t) {
    double hourAngle = 280.46061837 + 360.98564736629 * daysJ2000(t) + gLongitude - b.ra;
    return asin(sind(gLatitude) * sind(b.dec) + cosd(gLatitude) * cosd(b.dec) * cosd(hourAngle)) / DEG;
}

// Height of the body above the altitude that counts: for the Sun the given depression, for the
// Moon the upper limb with 34' refraction and its parallax.
double height(bool isMoon, double below, double t) {
    if (isMoon) {
        Body m = moon(t);
        return altitude(m, t) - (0.7275 * m.parallax - 34.0 / 60.0);
    }
    return altitude(sun(t), t) - below;
}

// First time in [from, to] at which the height crosses zero upwards (rising) or downwards.
double crossing(bool isMoon, double below, bool rising, double from, double to) {
    const double step = 600;
    double a = from, ha = height(isMoon, below, a);
    while (a < to) {
        double b = std::min(a + step, to), hb = height(isMoon, below, b);
        if (rising ? (ha < 0 && hb >= 0) : (ha >= 0 && hb < 0)) {
            for (int i = 0; i < 20; i++) {
                double m = (a + b) / 2, hm = height(isMoon, below, m);
                if ((hm < 0) == (ha < 0)) { a = m; ha = hm; } else b = m;
            }
            return (a + b) / 2;
        }
        a = b;
        ha = hb;
    }
    return NONE;
}

double clockOffset = 0;     // seconds added to UT for the local clock of the current night

std::string clockTime(double t) {
    if (std::isnan(t)) return "--:--";
    long minutes = lround((t + clockOffset) / 60.0);
    long m = ((minutes % 1440) + 1440) % 1440;
    char s[8];
    snprintf(s, sizeof s, "%02ld:%02ld", m / 60, m % 60);
    return s;
}

std::string length(double seconds) {
    long minutes = lround(seconds / 60.0);
    char s[8];
    snprintf(s, sizeof s, "%02ld:%02ld", minutes / 60, minutes % 60);
    return s;
}

// Elongation of the Moon from the Sun in ecliptic longitude, 0-360 degrees.
double elongation(double t) { return norm360(moon(t).lon - sun(t).lon); }

double illumination(double t) {
    Body m = moon(t), s = sun(t);
    return 50.0 * (1 - cosd(m.lat) * cosd(m.lon - s.lon));
}

// Days since the last new moon: steps back to where the elongation is zero.
double age(double t) {
    double newMoon = t - elongation(t) / SYNODIC_RATE * 86400;
    for (int i = 0; i < 4; i++) {
        double e = elongation(newMoon);
        if (e > 180) e -= 360;
        newMoon -= e / SYNODIC_RATE * 86400;
    }
    return (t - newMoon) / 86400;
}

// Days from 1970-01-01 to a civil date.
long daysFromCivil(long y, long m, long d) {
    y -= m <= 2;
    long era = (y >= 0 ? y : y - 399) / 400;
    long yoe = y - era * 400;
    long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
    long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
    return era * 146097 + doe - 719468;
}

// Computes the night that begins on the evening of the given date; the Moon's current values are
// taken at `now`, or at the night's midnight when now is NaN. Returns the normalised day of month.
int compute(int day, int month, int year, double now) {
    struct tm date = {};
    date.tm_mday = day;
    date.tm_mon = month;
    date.tm_year = year;
    date.tm_hour = 12;
    date.tm_isdst = -1;
    mktime(&date);
    struct tm next = date;
    next.tm_mday++;
    next.tm_isdst = -1;
    mktime(&next);

    clockOffset = (gTimeZone + (date.tm_isdst > 0 ? 1 : 0)) * 3600;
    double noon = daysFromCivil(date.tm_year + 1900, date.tm_mon + 1, date.tm_mday) * 86400.0
                  + 12 * 3600 - clockOffset;
    double nextNoon = noon + 86400;
    double midnight = noon + 43200;

    static const char *months[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                   "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    char title[32];
    snprintf(title, sizeof title, "%d/%d %s %d", date.tm_mday, next.tm_mday, months[date.tm_mon],
             date.tm_year + 1900);
    night.title = title;

    double sunSet = crossing(false, -50.0 / 60.0, false, noon, nextNoon);
    double sunRise = crossing(false, -50.0 / 60.0, true, noon, nextNoon);
    double astroEnd = crossing(false, -18, false, noon, nextNoon);
    double astroStart = crossing(false, -18, true, noon, nextNoon);
    night.sunSet = clockTime(sunSet);
    night.sunRise = clockTime(sunRise);
    night.nautEnd = clockTime(crossing(false, -12, false, noon, nextNoon));
    night.nautStart = clockTime(crossing(false, -12, true, noon, nextNoon));
    night.astroEnd = clockTime(astroEnd);
    night.astroStart = clockTime(astroStart);
    night.moonRise = clockTime(crossing(true, 0, true, noon, nextNoon));
    night.moonSet = clockTime(crossing(true, 0, false, noon, nextNoon));

    // Deep sky darkness: the longest stretch of the astronomical night with the Moon down.
    double best = 0, bestStart = NONE, bestEnd = NONE;
    bool dark = !std::isnan(astroEnd) && !std::isnan(astroStart) && astroEnd < astroStart;
    night.nbTime = length(dark ? astroStart - astroEnd : 0);
    for (double from = astroEnd; dark && from < astroStart;) {
        double start = height(true, 0, from) < 0 ? from : crossing(true, 0, false, from, astroStart);
        if (std::isnan(start)) break;
        double end = crossing(true, 0, true, start, astroStart);
        if (std::isnan(end)) end = astroStart;
        if (end - start > best) { best = end - start; bestStart = start; bestEnd = end; }
        from = end + 1;
    }
    night.dsdTime = length(best);
    night.dsdStart = clockTime(bestStart);
    night.dsdEnd = clockTime(bestEnd);

    double evening = std::isnan(sunSet) ? noon : sunSet;
    double morning = std::isnan(sunRise) ? nextNoon : sunRise;
    double current = std::isnan(now) ? midnight : now;
    char s[32];
    snprintf(s, sizeof s, "%.0f%% - %.0f%%", illumination(evening), illumination(morning));
    night.illuRange = s;
    snprintf(s, sizeof s, "%.0f%%", illumination(current));
    night.illuCurr = s;
    snprintf(s, sizeof s, "%.1f - %.1f", age(evening), age(morning));
    night.ageRange = s;
    snprintf(s, sizeof s, "%.1f", age(current));
    night.ageCurr = s;
    night.moonSize = (int) age(midnight) % 30;
    return date.tm_mday;
}

}  // namespace

#define STRING_GETTER(name, field) \
    extern "C" JNIEXPORT jstring JNICALL Java_eu_raltelin_aptcalc_MainActivity_##name(JNIEnv *env, jobject) { \
        return env->NewStringUTF(night.field.c_str()); \
    }

extern "C" JNIEXPORT void JNICALL
Java_eu_raltelin_aptcalc_MainActivity_InitPosition(JNIEnv *, jobject, jdouble longit, jdouble latit, jdouble timezone) {
    gLongitude = longit;
    gLatitude = latit;
    gTimeZone = timezone;
}

extern "C" JNIEXPORT jint JNICALL
Java_eu_raltelin_aptcalc_MainActivity_GetFirstValues(JNIEnv *, jobject, jint day, jint month, jint year) {
    return compute(day, month, year, (double) time(nullptr));
}

extern "C" JNIEXPORT jint JNICALL
Java_eu_raltelin_aptcalc_MainActivity_GetValues(JNIEnv *, jobject, jint day, jint month, jint year) {
    return compute(day, month, year, NONE);
}

extern "C" JNIEXPORT jint JNICALL
Java_eu_raltelin_aptcalc_MainActivity_MoonSize(JNIEnv *, jobject) {
    return night.moonSize;
}

STRING_GETTER(Title, title)
STRING_GETTER(SunRSb, sunSet)
STRING_GETTER(SunRSa, sunRise)
STRING_GETTER(Nauticalb, nautEnd)
STRING_GETTER(Nauticala, nautStart)
STRING_GETTER(AstrTwib, astroEnd)
STRING_GETTER(AstrTwia, astroStart)
STRING_GETTER(MoonRSa, moonRise)
STRING_GETTER(MoonRSb, moonSet)
STRING_GETTER(NBTime, nbTime)
STRING_GETTER(Darkness, dsdTime)
STRING_GETTER(DarknessStart, dsdStart)
STRING_GETTER(DarknessEnd, dsdEnd)
STRING_GETTER(MoonIlluRange, illuRange)
STRING_GETTER(MoonIlluCurr, illuCurr)
STRING_GETTER(MoonAgeRange, ageRange)
STRING_GETTER(MoonAgeCurr, ageCurr)
