// Library code once written out inside store/dynamicapps/aimaven/ChatActivity.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// Imports that only the code below used (from store/dynamicapps/aimaven/ChatActivity.java)
import markdown.MarkdownBuilder;
import markdown.MarkdownConfig;
import markdown.MarkdownPlugin;
import markdown.MarkdownRenderer;
import markdown.SpanPlugin;
import markdown.SpanRegistry;
import theme.CorePlugin;
import theme.ThemeOptions;
import handlers.DefaultHandler;
import images.DefaultImageHandler;
import images.ImagePlugin;
import images.ImageSource;
import options.OptionRule;
import options.OptionRuleImpl;
import rules.MarkdownTable;
import rules.CodeRule;
import rules.HeadingRule;
import rules.ImageRule;
import rules.InlineRule;
import rules.LinkRule;
import rules.MarkdownParserPlugin;
import rules.Patterns;
import rules.QuoteRule;
import rules.Rule;
import rules.RulesBuilder;
import rules.StrikeRule;

// from store/dynamicapps/aimaven/ChatActivity.java
        ArrayList<MarkdownPlugin> plugins = new ArrayList<>(3);
        /**
         * SPANNABLE is the buffer type handed to MarkdownRenderer at the end.
         */
        final TextView.BufferType TEXT_BUFFER_TYPE = TextView.BufferType.SPANNABLE;
        plugins.add(new CorePlugin());
        plugins.add(new SpanPlugin());
        Pattern defaultPattern = Patterns.DEFAULT;

        RulesBuilder rulesBuilder = new RulesBuilder();
        rulesBuilder.useDefaultRuleFactory = true;
        /**
         * HeadingRule is added twice, with 0 near the start and 1 last. addAll keeps this list
         * order in rulesBuilder.rules.
         */
        List<Rule> rules = Arrays.asList(new Rule[]{new MarkdownTable(), new LinkRule(), new ImageRule(),
                new HeadingRule(0),
                new QuoteRule(), new CodeRule(), new InlineRule(),
                new StrikeRule(), new HeadingRule(1)});
        rulesBuilder.rules.addAll(rules);
        List<OptionRule> options = Arrays.asList(new OptionRule[]{new OptionRuleImpl(0), new OptionRuleImpl(1)});
        rulesBuilder.options.addAll(options);
        MarkdownParserPlugin parserPlugin = new MarkdownParserPlugin(rulesBuilder);
        plugins.add(parserPlugin);

        /**
         * builder1 is enabled first and then passed to a new PluginSettings. That new object, not
         * builder1, is what the ImagePlugin receives.
         */
        androidx.appcompat.widget.PluginSettings builder1 =
                new androidx.appcompat.widget.PluginSettings(new ImageSource());
        builder1.enabled = true;
        ImagePlugin imgPlugin = new ImagePlugin(new androidx.appcompat.widget.PluginSettings(builder1));
        plugins.add(imgPlugin);

        if (plugins.isEmpty()) {
            throw new IllegalStateException(
                    "No plugins were added to this builder. " + "Use #usePlugin method to add them");
        }

        /**
         * The plugins go to the constructor and are also added again one by one through addPlugin.
         * pluginsMarkdown then reads the builder's own list, and every later loop and the renderer
         * use that list.
         */
        MarkdownBuilder builderMarkdown = new MarkdownBuilder(plugins);
        Iterator i = plugins.iterator();
        MarkdownPlugin plugin;
        while (i.hasNext()) {
            plugin = (MarkdownPlugin) i.next();
            builderMarkdown.addPlugin(plugin);
        }

        List<? extends MarkdownPlugin> pluginsMarkdown = builderMarkdown.plugins;

        FileUploadRequest parserRequest = new FileUploadRequest(7);

        /**
         * Each size is converted from dp to pixels and rounded to nearest by adding 0.5f before
         * the int cast. At density 2.75, 8 dp gives (int)22.5 = 22, 24 dp gives 66, 4 dp gives 11
         * and 1 dp gives (int)3.25 = 3.
         */
        float density = getResources().getDisplayMetrics().density;

        ThemeOptions themeOptions1 = new ThemeOptions();
        int value2 = (int) (8 * density + 0.5f);
        themeOptions1.blockMargin = value2;
        int value3 = (int) (density * 24 + 0.5f);
        themeOptions1.listIndent = value3;
        /**
         * value4 keeps the 4 dp size so dividerHeight equals paragraphSpacing. borderWidth and
         * lineWidth share the 1 dp size.
         */
        int value4 = themeOptions1.paragraphSpacing = (int) (density * 4 + 0.5f);
        themeOptions1.borderWidth = themeOptions1.lineWidth = (int) (1 * density + 0.5f);
        themeOptions1.dividerHeight = value4;

        MarkdownConfig configBuilder = new MarkdownConfig();

        SpanRegistry registryBuilder = new SpanRegistry();

        androidx.lifecycle.SpanMap lifecycled = new androidx.lifecycle.SpanMap(2);
        Iterator i1 = pluginsMarkdown.iterator();
        MarkdownPlugin plugin1;
        /**
         * Each plugin, in list order, configures the shared parserRequest, registryBuilder and
         * span map. All three must be filled before the theme, span factory and registry below are
         * built from them.
         */
        while (i1.hasNext()) {
            plugin1 = (MarkdownPlugin) i1.next();
            plugin1.configureParser(parserRequest);
            plugin1.configureRegistry(registryBuilder);
            plugin1.configureSpans(lifecycled);
        }

        ThemeOptions builtTheme = new ThemeOptions(themeOptions1);
        /**
         * The span factory receives an unmodifiable view of the span map, so writes cannot go
         * through this factory.
         */
        com.bumptech.glide.SpanFactory spanFactory =
                new com.bumptech.glide.SpanFactory(Collections.unmodifiableMap(lifecycled.map));
        configBuilder.theme = builtTheme;
        configBuilder.spanFactory = spanFactory;
        /**
         * A default is set only where a handler is still null, so any value already on
         * configBuilder is kept. fallbackHandler gets constructor argument 0 and imageHandler gets
         * 1.
         */
        if (configBuilder.defaultContract == null) {
            configBuilder.defaultContract = new DefaultContract();
        }
        if (configBuilder.primaryHandler == null) {
            configBuilder.primaryHandler = new DefaultHandler();
        }
        if (configBuilder.secondaryHandler == null) {
            configBuilder.secondaryHandler = new DefaultHandler();
        }
        if (configBuilder.fallbackHandler == null) {
            configBuilder.fallbackHandler = new DefaultHandler(0);
        }
        if (configBuilder.imageHandler == null) {
            configBuilder.imageHandler = new DefaultImageHandler(1);
        }

        /**
         * The final config and registry are built from the filled builders. The renderer then gets
         * SPANNABLE, a StreamClient over the same parserRequest, and an unmodifiable view of the
         * plugin list.
         */
        MarkdownConfig builder = new MarkdownConfig(configBuilder);
        SpanRegistry registry = new SpanRegistry(registryBuilder, builder);
        MarkdownRenderer markdownRenderer1 = new MarkdownRenderer(TEXT_BUFFER_TYPE, new StreamClient(parserRequest, 0),
                registry, Collections.unmodifiableList(pluginsMarkdown), true);

        /**
         * Only the finished renderer is kept in the field; the builders are discarded here.
         */
        markdownRenderer = markdownRenderer1;
