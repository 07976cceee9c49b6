// Library code once written out inside app/listeners/AttachFileClickListener.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// Imports that only the code below used (from app/listeners/AttachFileClickListener.java)
import y8.o_2;
import y8.q_2;

// from app/listeners/AttachFileClickListener.java
                Map tags = new LinkedHashMap<>();
                Map requestTags;
                /**
                 * tags is created empty just above, so requestTags is always u7.q_2.a here.
                 */
                if (tags.isEmpty()) {
                    requestTags = u7.q_2.a;
                } else {
                    requestTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
                }
                /**
                 * The request uses GET, with headers built from an empty array.
                 */
                p6.b_2 request = new p6.b_2(
                    build,
                    "GET", 
                    new o_2(new String[0]), 
                    null, 
                    requestTags
                );
