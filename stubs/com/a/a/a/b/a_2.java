// Stand-in for the object-storage SDK's access-control enum (obfuscated name kept; the SDK is not served).
// PRIVATE: every request must be signed by the signer set with com.a.a.a.a_2.a(i).
package com.a.a.a.b;

public enum a_2 {
	PRIVATE
}
