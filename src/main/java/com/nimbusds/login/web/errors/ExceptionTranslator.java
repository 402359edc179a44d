/*
 * Turns exceptions thrown by web controllers into an HTML error page instead of a raw error
 * response. Each handler sets an HTTP status and passes a message key to renderError, which fills
 * the model from Messages and selects the "error" view. Four handlers map fixed exception types to
 * fixed statuses through @ResponseStatus. A catch-all handler takes the status and key from the
 * exception's own annotation when present, and logs the failure.
 */
package com.nimbusds.login.web.errors;

import com.nimbusds.login.auth.InvalidCredentialsException;
import com.nimbusds.login.web.Messages;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.ui.Model;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.resource.NoResourceFoundException;

@ControllerAdvice
public class ExceptionTranslator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionTranslator.class);

    /**
     * Message keys, not texts; Messages resolves each one when the page is built.
     */
    private static final String ERR_VALIDATION = "error.validation";
    private static final String ERR_METHOD_NOT_SUPPORTED = "error.methodNotSupported";
    private static final String ERR_URL_NOT_FOUND = "error.url.not.found";
    private static final String ERR_INTERNAL_SERVER_ERROR = "error.internalServerError";

    private final Messages messages;

    public ExceptionTranslator(final Messages messages) {
        this.messages = messages;
    }

    @ExceptionHandler(InvalidCredentialsException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public String processInvalidCredentialsException(final HttpServletRequest req, final Model model) {
        return renderError(req, model, "error.authentication");
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public String processValidationError(final HttpServletRequest req, final Model model) {
        return renderError(req, model, ERR_VALIDATION);
    }

    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    public String processMethodNotSupportedException(final HttpServletRequest req, final Model model) {
        return renderError(req, model, ERR_METHOD_NOT_SUPPORTED);
    }

    @ExceptionHandler(NoResourceFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public String processResourceNotFoundException(final HttpServletRequest req, final Model model) {
        return renderError(req, model, ERR_URL_NOT_FOUND);
    }

    /**
     * Spring picks the handler whose declared type is closest to the thrown one, so this method
     * gets only exceptions the four handlers above do not match.
     */
    @ExceptionHandler(Exception.class)
    public String processRuntimeException(final Exception ex, final HttpServletRequest req, final HttpServletResponse res, final Model model) {
        // A non-blank @ResponseStatus reason on the exception type is used as the message key
        final ResponseStatus rs = AnnotationUtils.findAnnotation(ex.getClass(), ResponseStatus.class);
        // An exception annotated with code CONFLICT and reason "error.conflict" gives key
        // "error.conflict"; with a blank reason the key falls back to ERR_INTERNAL_SERVER_ERROR.
        final String messageKey = (rs != null && !rs.reason().isBlank()) ? rs.reason() : ERR_INTERNAL_SERVER_ERROR;
        LOGGER.error(messages.get(messageKey), ex);
        // Status is set directly on the response because it depends on the exception. An
        // annotation that gives only a reason keeps its code default, which is also 500.
        res.setStatus(rs != null ? rs.code().value() : HttpStatus.INTERNAL_SERVER_ERROR.value());
        return renderError(req, model, messageKey);
    }

    /**
     * Common template attributes go in before errorMessage, and every handler returns this same
     * view name.
     */
    private String renderError(final HttpServletRequest req, final Model model, final String messageKey) {
        messages.addTemplateAttributes(model, req);
        model.addAttribute("errorMessage", messages.get(messageKey));
        return "error";
    }
}
