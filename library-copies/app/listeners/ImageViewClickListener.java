// Library code that the obfuscated build had inlined into app/listeners/ImageViewClickListener.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// app/listeners/ImageViewClickListener.java, first-commit lines 51-63
                y8.q_2 url = urlBuilder.b();

                Map<Object, Object> tags = new LinkedHashMap<>();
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
