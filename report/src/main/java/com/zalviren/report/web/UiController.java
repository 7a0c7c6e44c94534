/*
 * Redirects the root path to /ui and answers each listed UI path with the same index.html view.
 */
package com.zalviren.report.web;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class UiController {

    @RequestMapping({"","/"})
    public ModelAndView redirectRoot(ModelMap modelMap) {
        // The model map is handed to the redirect view, which can expose its attributes as query
        // parameters.
        return new ModelAndView("redirect:/ui", modelMap);
    }

    @RequestMapping({"/ui", "/ui/", "/ui/project/**", "/ui/telemetry", "/ui/telemetry/", "ui/admin", "ui/admin/"})
    public ModelAndView index() {
        return new ModelAndView("/ui/index.html");
    }
}
