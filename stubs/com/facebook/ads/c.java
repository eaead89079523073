// Stand-in for an ad service's ad listener: a(ad) loaded, a(ad, error) failed, b(ad) clicked,
// c(ad) impression.
package com.facebook.ads;

public interface c {
	void a(a_2 ad);

	void a(a_2 ad, b error);

	void b(a_2 ad);

	void c(a_2 ad);
}
