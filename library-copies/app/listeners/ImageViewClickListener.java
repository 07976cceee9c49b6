// Library code once written out inside app/listeners/ImageViewClickListener.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from app/listeners/ImageViewClickListener.java
                y8.q_2 url = urlBuilder.b();

                Map<Object, Object> tags = new LinkedHashMap<>();
                /**
                 * No values are added, so headers is built from an empty array. The 20 is only the
                 * list's starting capacity.
                 */
                ArrayList<String> headerValues = new ArrayList<>(20);
                y8.o_2 headers = new y8.o_2(headerValues.toArray(new String[0]));
                Map requestTags;
                // The tag map is always empty here, so the shared value from u7.q_2.a is always
                // used.
                if (tags.isEmpty()) {
                    requestTags = u7.q_2.a;
                } else {
                    requestTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
                }
